// Stand-in for the RenderScript support library's android.support.v8.renderscript.Allocation
// (not served here): a 2D buffer of ARGB pixels held in a plain int array.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/** A width x height buffer of ARGB pixels. */
public class Allocation {

    private final Type type;
    final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = new int[type.getX() * type.getY()];
    }

    /** Returns a new allocation holding a copy of the bitmap's pixels. */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Allocation a = new Allocation(new Type(w, h));
        bitmap.getPixels(a.pixels, 0, w, 0, 0, w, h);
        return a;
    }

    /** Returns a new, zero-filled allocation of the given type. */
    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    /** Writes the pixels into the bitmap, which must have the same size. */
    public void copyTo(Bitmap bitmap) {
        int w = type.getX();
        int h = type.getY();
        if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
            throw new IllegalArgumentException("Bitmap size does not match the allocation");
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
