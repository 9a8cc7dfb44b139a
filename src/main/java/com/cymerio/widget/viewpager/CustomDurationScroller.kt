/*
 * Scroller that multiplies every requested scroll duration by durationScale.
 */
package com.cymerio.widget.viewpager

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * 可按比例调整滚动时长的scroller
 */
class CustomDurationScroller(context: Context?, interpolator: Interpolator?) : Scroller(context, interpolator) {

    var durationScale = 1.0

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        // For example, a duration of 250 with a scale of 2.0 gives 500. With 0.3 it gives 75,
        // because the product is truncated toward zero.
        super.startScroll(startX, startY, dx, dy, (duration * durationScale).toInt())
    }
}
