// Stand-in for the RenderScript support library's android.support.v8.renderscript.RenderScript
// (not served here): a context handle; the work is done in plain Java by the other classes.
package android.support.v8.renderscript;

import android.content.Context;

/** Handle that allocations and scripts are made against. */
public class RenderScript {

    private RenderScript() {
    }

    /** Returns a new handle; the context is not needed here. */
    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
