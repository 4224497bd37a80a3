/*
 * View that draws a bitmap and, while blurring is enabled and a finger is down, blurs a 300x300
 * square around the touch point. setBitmap must be called first, because it sets the source, the
 * reusable 300x300 target and a canvas over the source. onTouchEvent records the touch and
 * invalidates the view. onDraw then calls drawBlur, which copies the square, blurs it with
 * RenderScript and paints it back into the source before the source is drawn. Each frame therefore
 * blurs an area that may already be blurred.
 */
package com.brasavo.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BlurImageView extends View {


    private Bitmap sourceBitmap;
    private Bitmap blurredBitmap;
    private Canvas bitmapCanvas;
    /**
     * -1 marks that no touch is active, and onDraw skips blurring while either coordinate is
     * negative.
     */
    private float touchX = -1;
    private float touchY = -1;
    private boolean blurEnabled = false;
    /**
     * Lets a single draw happen even while blurring is off; onDraw clears it after that draw.
     */
    private boolean forceDraw = false;
    private RenderScript renderScript = RenderScript.create(getContext());
    private Matrix drawMatrix = new Matrix();

    public BlurImageView(Context context) {
        this(context, null, 0);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDrawingCacheEnabled(true);
    }

    private void drawBlur(Canvas canvas, float focusX, float focusY) {
        if (canvas == null || focusX < 0 || focusY < 0) {
            throw new IllegalArgumentException("Invalid Arguments Supplied");
        }

        // Centers the square on the touch point and then clamps it inside the bitmap: a touch at
        // (100, 500) gives -50 and 350, so the left edge is clamped to 0 and the top stays at 350.
        final int x = ((int) focusX) - 150;
        final int y = ((int) focusY) - 150;

        int blurRegionLeftX = x < 0 ? 0 : x;
        int blurRegionTopY = y < 0 ? 0 : y;

        // Pulls the square back so it ends at the right or bottom edge instead of running past it.
        if (blurRegionLeftX + 300 > sourceBitmap.getWidth()) {
            blurRegionLeftX = sourceBitmap.getWidth() - 300;
        }

        if (blurRegionTopY + 300 > sourceBitmap.getHeight()) {
            blurRegionTopY = sourceBitmap.getHeight() - 300;
        }

        final Bitmap blurredRegion = Bitmap.createBitmap(sourceBitmap, blurRegionLeftX,
                blurRegionTopY, 300, 300);

        final Allocation input = Allocation.createFromBitmap(renderScript, blurredRegion);
        final Allocation output = Allocation.createTyped(renderScript, input.getType());
        // U8_4 matches pixels stored as four 8-bit channels.
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        //Generate the blurred bitmap
        script.setRadius(20f);
        script.setInput(input);
        script.forEach(output);
        // The result is copied into the one blurredBitmap that every call reuses.
        output.copyTo(blurredBitmap);

        // Paints through the canvas made in setBitmap, so the blurred patch is written into the
        // source bitmap, not onto the view's canvas.
        bitmapCanvas.drawBitmap(blurredBitmap, blurRegionLeftX, blurRegionTopY, null);
    }

    public Bitmap getBitmap() {
        return sourceBitmap;
    }

    protected void onDraw(Canvas canvas) {
        if ((blurEnabled && sourceBitmap != null) || forceDraw) {
            //Draw Blur
            if (touchX >= 0 && touchY >= 0) {
                drawBlur(canvas, touchX, touchY);
            }
            // Drawn after the blur step so the freshly blurred patch appears in this frame.
            canvas.drawBitmap(sourceBitmap, drawMatrix, null);

            if (forceDraw) {
                forceDraw = false;
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        // While blurring is off, the method returns false and the touch is left unconsumed.
        if (blurEnabled) {
            touchX = event.getX();
            touchY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    invalidate();

                    result = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Resetting to -1 makes the next draw show the bitmap without blurring it
                    // further.
                    touchX = -1;
                    touchY = -1;

                    invalidate();

                    result = true;
                    break;
            }
        }

        return result;
    }

    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // The target takes the source's config so the blurred output can be painted back into the
        // source.
        blurredBitmap = Bitmap.createBitmap(300, 300, bitmap.getConfig());
        bitmapCanvas = new Canvas(bitmap);
    }

    public void setBlurEnabled(boolean enabled) {
        this.blurEnabled = enabled;
    }

    public void setForceDraw(boolean enabled) {
        forceDraw = enabled;
    }
}
