/*
 * A FrameLayout whose height is forced from the width it is given and an aspect ratio set at run
 * time. The children are then measured inside that exact height.
 */
package com.evrerel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose height follows its width: with an aspect ratio above 0 the height is
 * width / ratio; 0 measures it as a plain FrameLayout.
 */
public class ProportionalLayout extends FrameLayout {
    /**
     * Stays 0 until set, which leaves measuring to FrameLayout. Negative values are treated the
     * same as 0.
     */
    private float aspectRatio;

    public ProportionalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // Requests a new measure pass, so the new ratio takes effect at once instead of waiting
        // for another change.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            // The result is truncated toward zero: a width of 800 with a ratio of 1600/900 gives
            // 450. An UNSPECIFIED width spec may carry size 0, which gives a height of 0.
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
