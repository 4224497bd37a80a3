/*
 * Texture view that keeps a width-to-height ratio set through setAspectRatio, which stores the
 * ratio and requests a new layout so onMeasure can apply it. Until both parts of the ratio are
 * nonzero, the view takes the full offered size.
 */
package com.brasavo.blurry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(final int width, final int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }

        ratioWidth = width;
        ratioHeight = height;
        // Triggers a new measure pass so onMeasure picks up the new ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int selfWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        final int selfHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // A zero in either part means no ratio, and it also keeps the divisions below from
        // dividing by zero.
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(selfWidth, selfHeight);
        } else {
            // Keeps whichever offered side lets the view cover the whole space, so the other side
            // may exceed it: with 1080x1920 offered and a 3:4 ratio, 1920*3/4 = 1440 is not below
            // 1080, so the view measures 1440x1920.
            if (selfWidth > (selfHeight * ratioWidth) / ratioHeight) {
                setMeasuredDimension(selfWidth, (selfWidth * ratioHeight) / ratioWidth);
            } else {
                setMeasuredDimension((selfHeight * ratioWidth) / ratioHeight, selfHeight);
            }
        }
    }
}
