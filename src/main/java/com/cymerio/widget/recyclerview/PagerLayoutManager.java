/*
 * Lays items out linearly, one page at a time, and reports which page has settled. On attach it
 * hooks up the snap helper and the child-attach listener; a subclass must assign both before the
 * RecyclerView is attached. When scrolling goes idle, it finds the snapped view and tells
 * mPageListener that view's position and whether it is the last item.
 */
package com.cymerio.widget.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PagerLayoutManager extends LinearLayoutManager {

    public PagerSnapHelper mPagerSnapHelper;
    public RecyclerView.OnChildAttachStateChangeListener mChildAttachStateChangeListener;

    /**
     * 记录滚动的距离
     */
    public int mScrollDistance;
    public OnViewPagerListener mPageListener;

    protected PagerLayoutManager() {
        // A null context is passed, so the orientation is LinearLayoutManager's default, vertical.
        super(null);
    }

    /**
     * 在RecyclerView添加到Window中时被回调
     */
    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mPagerSnapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
    }

    /**
     * RecyclerView 滚动后停止时回调用，在一个页面滚动到“最终项”完全停止时调用，即在Idle_state时执行。
     * @param state
     */
    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE: // 静止状态
                View mSnapView = mPagerSnapHelper.findSnapView(this);
                if (mSnapView == null) {
                    return;
                }
                int position = getPosition(mSnapView);
                if (null != mPageListener) {
                    // Reports only when exactly one child is laid out, meaning the page is fully
                    // in place. For example, with 5 items, settling on position 4 sends isLast
                    // true.
                    if (getChildCount() == 1) {
                        mPageListener.onPageSelected(position,
                                position == getItemCount() - 1);
                    }
                }
                break;
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler,
                                    RecyclerView.State state) {
        // Stores the most recent scroll delta; a positive value means scrolling toward later
        // items.
        this.mScrollDistance = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        this.mScrollDistance = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    /**
     * 设置页面的监听器
     */
    public interface OnViewPagerListener {

        /**
         * 根据位置选择对应的页面
         *
         * @param position 当前页面的位置
         * @param isLast 当前页面是否是已经是最后一个了
         */
        void onPageSelected(int position, boolean isLast);
    }
}
