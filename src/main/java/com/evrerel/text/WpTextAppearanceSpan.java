/*
 * Applies a text appearance style and can then override only its colour, while the style's other
 * attributes stay in effect.
 */
package com.evrerel.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

/**
 * A text appearance span whose colour can be replaced: when newTextColor is set, it is drawn
 * instead of the style's own colour.
 */
public class WpTextAppearanceSpan extends TextAppearanceSpan {
    public ColorStateList newTextColor;

    public WpTextAppearanceSpan(Context context, int style) {
        super(context, style);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call comes first, so that when an override is set it wins over the style's
        // colour.
        super.updateDrawState(ds);
        if (newTextColor != null) {
            // Picks the colour for the paint's drawable state, and falls back to the list's
            // default colour when no state matches.
            ds.setColor(newTextColor.getColorForState(ds.drawableState, newTextColor.getDefaultColor()));
        }
    }
}
