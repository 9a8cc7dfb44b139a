/*
 * Centres the start drawable and the text as one block by shifting the whole canvas before the
 * normal draw.
 */
package com.cymerio.widget.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that draws its start drawable and its text together in the middle of the view,
 * instead of the drawable at the edge.
 */
public class DrawableCenterTextView extends AppCompatTextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Index 0 of the relative compound drawables is the start one. Without one, drawing is
        // left unchanged.
        Drawable start = getCompoundDrawablesRelative()[0];
        if (start != null) {
            float textWidth = getPaint().measureText(getText().toString());
            // The block's width is the width of the text on one line, plus the drawable's width,
            // plus the gap between them.
            float contentWidth = textWidth + start.getIntrinsicWidth() + getCompoundDrawablePadding();
            float free = getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth;
            canvas.save();
            // For example, width 300 with 10 padding on each side and a 180 block leaves 100 free,
            // giving a 50px shift. A block wider than the room gets no shift rather than a
            // negative one.
            canvas.translate(Math.max(0f, free / 2), 0);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
