/*
 * Debounces clicks with one timestamp shared by every caller: isFastClick returns false and
 * records the time once the interval has passed, otherwise it returns true.
 */
package com.cymerio.framework.commonutil

/**
 * 描    述：快速点击工具
 */
object ClickUtils {
    @JvmField
    val instance: ClickUtils = this

    private var lastClickTime = 0L
    /**
     * interval: 间隔时间
     */
    fun isFastClick(interval: Long = 500): Boolean {
        // Only a slow click updates lastClickTime; e.g. interval 500, last 1000, now 1400 gives
        // 400, not above 500, so true.
        return if (System.currentTimeMillis() - lastClickTime > interval) {
            lastClickTime = System.currentTimeMillis()
            false
        } else {
            true
        }
    }
}
