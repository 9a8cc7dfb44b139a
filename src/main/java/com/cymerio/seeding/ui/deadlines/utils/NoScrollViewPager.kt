/*
 * ViewPager where the scroll flag switches swipe paging on or off. Paging is off by default.
 */
package com.cymerio.seeding.ui.deadlines.utils

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager : ViewPager {


    var scroll = false

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?) : super(context!!)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // While paging is disabled the pager never intercepts touches, so child views still
        // receive them.
        return if (scroll) super.onInterceptTouchEvent(event) else false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true while paging is disabled consumes the event, so the pager does not move
        // and the event goes no further.
        return if (scroll) super.onTouchEvent(event) else true
    }
}
