// Stand-in for the RenderScript support library's android.support.v8.renderscript.Element
// (not served here): names the pixel format; only 8-bit RGBA is used.
package android.support.v8.renderscript;

/** Pixel format of an allocation's cells. */
public class Element {

    private Element() {
    }

    /** Returns the 4 x unsigned 8-bit (RGBA) element. */
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
