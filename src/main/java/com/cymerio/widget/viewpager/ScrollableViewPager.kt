/*
 * ViewPager whose swipe paging is switched by canScroll. Both touch hooks hand events to ViewPager
 * only while canScroll is true. Any exception from ViewPager is logged and the event is reported
 * as not handled.
 */
package com.cymerio.widget.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.cymerio.framework.log.KLog

/**
 * 可控制是否滑动的viewpager
 */
class ScrollableViewPager : ViewPager {

    var canScroll = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            // Returning false here means the pager never takes events from its children, so it
            // does not start a drag.
            if(canScroll) super.onInterceptTouchEvent(ev) else false
        }catch (e :Exception){
            KLog.error("ScrollableViewPager","onInterceptTouchEvent ", e)
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return try {
            // When canScroll is false the pager does not consume the touch, so the event goes back
            // up to its parent.
            if(canScroll) super.onTouchEvent(ev) else false
        }catch (e :Throwable){
            KLog.error("ScrollableViewPager","onTouchEvent ",e)
            false
        }

    }
}
