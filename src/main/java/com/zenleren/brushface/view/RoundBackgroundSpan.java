/*
 * Replaces a run of text with a padded block. getSize reports the measured text width plus padding
 * on both sides, so layout reserves that room. draw repeats the same measurement, paints the
 * drawable over that width from the font's ascent to its descent, and draws the text inset by the
 * padding in the fixed colour. Because both methods measure the same way, the painted box always
 * matches the reserved space.
 */
package com.zenleren.brushface.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.ReplacementSpan;

/**
 * Draws a drawable behind the spanned text, padded by padding px on each side, in its own text colour.
 */
public class RoundBackgroundSpan extends ReplacementSpan {

    private final Drawable background;
    private final int textColor;
    private final int padding;

    public RoundBackgroundSpan(Context context, int bgDrawableRes, int textColor, int padding) {
        this.background = ContextCompat.getDrawable(context, bgDrawableRes);
        this.textColor = textColor;
        this.padding = padding;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is null when the caller only needs the width. Copying the paint's own metrics leaves
        // the line height as plain text would have it.
        if (fm != null) {
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            fm.top = metrics.top;
            fm.ascent = metrics.ascent;
            fm.descent = metrics.descent;
            fm.bottom = metrics.bottom;
        }
        // Text measuring 40.4 px with padding 8 gives 40 + 16 = 56.
        return Math.round(paint.measureText(text, start, end)) + padding * 2;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int width = Math.round(paint.measureText(text, start, end)) + padding * 2;
        if (background != null) {
            // The box starts at the run's x and spans the full padded width, so the text drawn at
            // x + padding sits centred in it.
            background.setBounds((int) x, y + metrics.ascent, (int) x + width, y + metrics.descent);
            background.draw(canvas);
        }
        // The paint is shared with the rest of the line, so its colour is put back after drawing.
        int oldColor = paint.getColor();
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
        paint.setColor(oldColor);
    }
}
