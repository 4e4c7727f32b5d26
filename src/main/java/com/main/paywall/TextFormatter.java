/*
 * Builds one styled CharSequence by appending each part in order and spanning it with the
 * TextStyle at the same index. Call parts first, then format. format needs at least as many styles
 * as parts, or it throws ArrayIndexOutOfBoundsException; extra styles are ignored, and a null
 * style entry throws NullPointerException.
 */
package com.main.paywall;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

/**
 * Joins text parts into one CharSequence, each part in the style at the same position.
 */
public class TextFormatter {
    /**
     * Starts empty, so calling format without an earlier parts call returns empty text.
     */
    private String[] parts = new String[0];

    public TextFormatter parts(String... parts) {
        // The array is kept by reference rather than copied, so later changes to it by the caller
        // show up in format.
        this.parts = parts;
        return this;
    }

    public CharSequence format(TextStyle... styles) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < parts.length; i++) {
            // start is taken before the append, so each span covers only this part. For example,
            // parts "Hi " and "there" are spanned 0 to 3 and 3 to 8.
            int start = builder.length();
            builder.append(parts[i]);
            styles[i].apply(builder, start, builder.length());
        }
        return builder;
    }

    /**
     * A color of 0 and a size of 0 leave the text's own color and size.
     */
    public static class TextStyle {
        private final int color;
        private final boolean bold;
        private final float size;
        private final boolean underline;

        /**
         * Creates a style without underline.
         */
        public TextStyle(int color, boolean bold, float size) {
            this(color, bold, size, false);
        }

        public TextStyle(int color, boolean bold, float size, boolean underline) {
            this.color = color;
            this.bold = bold;
            this.size = size;
            this.underline = underline;
        }

        private void apply(SpannableStringBuilder builder, int start, int end) {
            // The spans are exclusive at both ends, so text inserted later at a part's edge does
            // not take on that part's style.
            int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            // A colour of 0 adds no colour span at all.
            if (color != 0) {
                builder.setSpan(new ForegroundColorSpan(color), start, end, flags);
            }
            if (bold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
            }
            if (size != 0f) {
                // The size is read as dip, because of the true flag, and rounded, so 14.6 becomes
                // 15.
                builder.setSpan(new AbsoluteSizeSpan(Math.round(size), true), start, end, flags);
            }
            if (underline) {
                builder.setSpan(new UnderlineSpan(), start, end, flags);
            }
        }
    }
}
