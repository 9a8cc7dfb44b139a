/*
 * Draws the text and its right compound drawable as one block, centered horizontally. The gravity
 * pushes them to the right edge, then onDraw shifts the canvas left by half of the free space.
 */
package com.cymerio.widget.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 描述：drawable 居右相对TextView居中布局
 */

public class DrawableRightCenterTextView extends TextView {

    public DrawableRightCenterTextView(Context context) {
        this(context, null);
    }

    public DrawableRightCenterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableRightCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGravity();
    }

    public final void initGravity() {
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Index 2 is the right drawable. The body width adds the text, the drawable, the padding
        // between them and the side paddings. With a 300 px view and a 200 px body, the canvas
        // moves by -50, which centers the block. Only one line of text is measured.
        Drawable drawable = getCompoundDrawables()[2];
        if (drawable != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float drawablePadding = getCompoundDrawablePadding();
            float bodyWidth = textWidth + drawable.getMinimumWidth() + drawablePadding+ getPaddingLeft() + getPaddingRight();
            canvas.translate((bodyWidth - getWidth()) / 2, 0);//居右相对TextView居中
        }
        super.onDraw(canvas);
    }

}
