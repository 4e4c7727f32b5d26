/*
 * The platform treats this as a paragraph span. It asks getLeadingMargin how far to indent, then
 * calls drawLeadingMargin once for each line, so the bar runs the full height of the block, line
 * by line.
 */
package com.evrerel.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Indents a quoted block by the bar width plus the gap and draws the bar, marginSize wide, in
 * color beside each of its lines.
 */
public class BlockquoteSpan implements LeadingMarginSpan {
    private final int marginSize;
    private final int gap;
    private final int color;

    public BlockquoteSpan(int marginSize, int gap, int color) {
        this.marginSize = marginSize;
        this.gap = gap;
        this.color = color;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The margin is the same for first and later lines, so every line of the block is indented
        // equally.
        return marginSize + gap;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // The paint is shared with the text drawing. Its style and colour are saved here and
        // restored after the bar, or the text that follows would be drawn filled in the bar
        // colour.
        Paint.Style style = p.getStyle();
        int oldColor = p.getColor();
        p.setStyle(Paint.Style.FILL);
        p.setColor(color);
        // dir is 1 for left-to-right and -1 for right-to-left, so min and max put the edges in
        // order. For example, with x 100, dir -1 and marginSize 4, the bar spans 96 to 100.
        c.drawRect(Math.min(x, x + dir * marginSize), top, Math.max(x, x + dir * marginSize), bottom, p);
        p.setStyle(style);
        p.setColor(oldColor);
    }
}
