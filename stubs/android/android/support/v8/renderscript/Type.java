// Stand-in for the RenderScript support library's android.support.v8.renderscript.Type
// (not served here): the width and height of a 2D allocation.
package android.support.v8.renderscript;

/** Shape of a 2D allocation. */
public class Type {

    private final int x;
    private final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Returns the width in cells. */
    public int getX() {
        return x;
    }

    /** Returns the height in cells. */
    public int getY() {
        return y;
    }
}
