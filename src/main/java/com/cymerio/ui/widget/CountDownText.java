package com.cymerio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that counts seconds down to 0 once setup is called: each second it shows the
 * seconds left (formatted by the CountUiListener if one is set) and tells the CountDownListener;
 * at 0 it shows its text from before the count again and reports onFinish.
 */
public class CountDownText extends AppCompatTextView {

    public interface CountDownListener {
        void onTick(long seconds);

        void onFinish();
    }

    public interface CountUiListener {
        CharSequence formatCountText(long seconds);
    }

    private CountDownListener countDownListener;
    private CountUiListener uiListener;
    private CharSequence originalText;
    private long leftSeconds;
    private boolean counting;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Decremented before the check. For example, setup(3) shows 3, then 2, then 1, and
            // finishes at the third tick without ever showing 0.
            leftSeconds--;
            if (leftSeconds <= 0) {
                finishCount();
            } else {
                showLeft();
                postDelayed(this, 1000);
            }
        }
    };

    public CountDownText(Context context) {
        super(context);
    }

    public CountDownText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CountDownListener getCountDownListener() {
        return countDownListener;
    }

    public void setCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    public CountUiListener getUiListener() {
        return uiListener;
    }

    public void setUiListener(CountUiListener uiListener) {
        this.uiListener = uiListener;
    }

    /**
     * Starts counting down from the given seconds; a count still running is replaced. 0 or less
     * finishes at once.
     */
    public void setup(long seconds) {
        // Removing the pending tick first keeps one chain when setup is called again mid-count.
        removeCallbacks(tick);
        // Only an idle view saves its text; otherwise a restart would save the count text as the
        // original.
        if (!counting) {
            originalText = getText();
        }
        counting = true;
        leftSeconds = seconds;
        // At 0 or less, the saved text comes back and onFinish is reported at once.
        if (leftSeconds <= 0) {
            finishCount();
            return;
        }
        showLeft();
        postDelayed(tick, 1000);
    }

    public void setup(int seconds) {
        setup((long) seconds);
    }

    /**
     * Stops the count and shows the text from before it, without reporting onFinish.
     */
    public void stopCountDown() {
        removeCallbacks(tick);
        // When idle, nothing is restored, so an old saved text never overwrites the current one.
        if (counting) {
            counting = false;
            setText(originalText);
        }
    }

    /**
     * Same as stopCountDown: no onFinish.
     */
    public void cancelCountDown() {
        stopCountDown();
    }

    private void showLeft() {
        // Without a formatter, 12 seconds show as "12s".
        setText(uiListener != null ? uiListener.formatCountText(leftSeconds) : leftSeconds + "s");
        if (countDownListener != null) {
            countDownListener.onTick(leftSeconds);
        }
    }

    private void finishCount() {
        counting = false;
        setText(originalText);
        if (countDownListener != null) {
            countDownListener.onFinish();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching drops the tick but leaves counting set and the count text shown, and onFinish
        // is never reported.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
