// Stand-in for the RenderScript support library's
// android.support.v8.renderscript.ScriptIntrinsicBlur (not served here): blurs in plain Java
// with a separable box blur, per channel, edges clamped.
package android.support.v8.renderscript;

/** Blurs an input allocation into an output allocation of the same size. */
public class ScriptIntrinsicBlur {

    private int radius = 5;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    /** Returns a new blur script; only the U8_4 element is supported. */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /** Sets the blur radius in pixels, 0 < radius <= 25. */
    public void setRadius(float radius) {
        if (!(radius > 0f && radius <= 25f)) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25)");
        }
        this.radius = Math.max(1, Math.round(radius));
    }

    public void setInput(Allocation in) {
        this.input = in;
    }

    /** Writes the blurred input into {@code out}. */
    public void forEach(Allocation out) {
        if (input == null) {
            throw new IllegalStateException("Input not set");
        }
        int w = input.getType().getX();
        int h = input.getType().getY();
        if (out.getType().getX() != w || out.getType().getY() != h) {
            throw new IllegalArgumentException("Output size does not match the input");
        }
        int[] tmp = new int[w * h];
        pass(input.pixels, tmp, h, w, 1, w);
        pass(tmp, out.pixels, w, h, w, 1);
    }

    /** Box-blurs {@code lines} runs of {@code len} pixels, {@code step} apart within a run. */
    private void pass(int[] src, int[] dst, int lines, int len, int step, int lineStep) {
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int p = src[base + clamp(k, len) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int k = 0; k < len; k++) {
                dst[base + k * step] = ((a + size / 2) / size) << 24
                        | ((r + size / 2) / size) << 16
                        | ((g + size / 2) / size) << 8
                        | ((b + size / 2) / size);
                int o = src[base + clamp(k - radius, len) * step];
                int n = src[base + clamp(k + radius + 1, len) * step];
                a += (n >>> 24) - (o >>> 24);
                r += ((n >> 16) & 0xff) - ((o >> 16) & 0xff);
                g += ((n >> 8) & 0xff) - ((o >> 8) & 0xff);
                b += (n & 0xff) - (o & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
