/*
 * Draws the span's text with its own text size, set in the constructor, in place of the
 * surrounding text. It measures width with that same size. draw moves the baseline so that the
 * midpoint between ascent and descent sits on the midpoint of the line box.
 */
package com.cymerio.howugo.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

/**
 * 替换文本始终保持在顶部的ReplaceSpan
 */
public class TopAlignReplaceSpan extends ReplacementSpan {

    public int textSize = 0;

    public TopAlignReplaceSpan(int textSize) {
        this.textSize = textSize;
    }

    public final TextPaint createTextPaint(Paint paint) {
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setTextSize(textSize);
        return textPaint;
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        CharSequence contentText = text.subSequence(start, end);
        TextPaint textPaint = createTextPaint(paint);
        Paint.FontMetricsInt fm =  textPaint.getFontMetricsInt();
        // Integer arithmetic: with y=40, ascent=-20, descent=6, top=10, bottom=50, the glyph
        // centre is 33, the box centre is 30, so contentY becomes 37.
        float contentY = y - (((y + fm.descent + y + fm.ascent) / 2) - (top + bottom) / 2);
        canvas.drawText(contentText.toString(), x, contentY, textPaint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        CharSequence contentText = text.subSequence(start, end);
        // The font metrics are left untouched, so line height still comes from the surrounding
        // text; the width is truncated to int.
        return (int) createTextPaint(paint).measureText(contentText.toString());
    }
}
