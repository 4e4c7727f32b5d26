/*
 * Multiplies the text size by a static factor shared by every instance. Changing fontAdjustment
 * therefore affects every span measured or drawn after the change.
 */
package com.evrerel.text;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Scales the text size by the app-wide font adjustment (1, no change, by default).
 */
public class GlobalFontAdjustmentSpan extends MetricAffectingSpan {
    public static float fontAdjustment = 1f;

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.setTextSize(textPaint.getTextSize() * fontAdjustment);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Drawing scales the same way as measuring, so the laid-out width matches what is drawn.
        // With 16 px text and a factor of 1.25, both use 20 px.
        updateMeasureState(tp);
    }
}
