/*
 * Turns pages from a main-looper Handler, using a runnable that turns one page and then reposts
 * itself after interval. startAutoScroll and stopAutoScroll set the autoScroll flag and post or
 * remove the runnable. A touch during auto scroll stops it, and the matching up or cancel starts
 * it again. Detaching removes the pending runnable but keeps the flag, so attaching again resumes
 * paging.
 */
package com.cymerio.widget.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that turns to the next page every interval milliseconds while auto scroll is on.
 * A touch pauses it until the finger is lifted. At the last page the slide border mode decides:
 * CYCLE goes back to the first page, NONE stays.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;

    public static final int DEFAULT_INTERVAL = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read afresh at each repost, so setInterval takes effect from the next turn.
     */
    private long interval = DEFAULT_INTERVAL;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean autoScroll;
    /**
     * Set only when a touch stopped auto scroll, so lifting the finger restarts it only then, and
     * not after the caller stopped it.
     */
    private boolean pausedByTouch;

    private final Runnable scrollOnce = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // The first turn waits one full interval.
        startAutoScroll((int) interval);
    }

    /**
     * Starts auto scroll; the first page turn comes after delayTimeInMills.
     */
    public void startAutoScroll(int delayTimeInMills) {
        autoScroll = true;
        // Removing first keeps at most one turn pending, so repeated starts don't speed up the
        // paging.
        handler.removeCallbacks(scrollOnce);
        handler.postDelayed(scrollOnce, delayTimeInMills);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollOnce);
    }

    /**
     * Stops and starts again, so the next page turn is a full interval away.
     */
    public void restartAutoScroll() {
        stopAutoScroll();
        startAutoScroll();
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With no adapter or a single page there is nothing to turn, though the runnable keeps
        // reposting.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // For example, with 3 pages: from page 1 it scrolls smoothly to 2. From page 2, CYCLE
        // jumps to 0 without animation, and NONE stays on 2.
        if (next >= count) {
            if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
                setCurrentItem(0, false);
            }
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && autoScroll) {
            pausedByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pausedByTouch) {
            pausedByTouch = false;
            startAutoScroll();
        }
        // The event always reaches the pager, so swiping still works while paging is paused.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollOnce);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only if auto scroll was on, waiting a full interval.
        if (autoScroll) {
            startAutoScroll();
        }
    }
}
