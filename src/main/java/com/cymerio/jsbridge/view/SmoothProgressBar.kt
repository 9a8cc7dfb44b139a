/*
 * A ProgressBar that ignores intermediate progress values. A value of 0 starts a 2.5-second
 * decelerating animation from 0 to 99, and 100 cancels it, shows full progress and hides the bar.
 * Detaching from the window also cancels the animation.
 */
package com.cymerio.jsbridge.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar

class SmoothProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ProgressBar(context, attrs, defStyleAttr) {
    var animator: ValueAnimator? = null
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }

    /**
     * Values other than 0 and 100 are dropped. The update listener calls super.setProgress so that
     * animated values do not re-enter this override.
     */
    override fun setProgress(progress: Int) {
        if (progress == 0) {
            animator = ValueAnimator.ofInt(0,99).apply {
                this.interpolator = DecelerateInterpolator()
                addUpdateListener {
                    super.setProgress(it.animatedValue as Int)
                }
                duration = 2500
                start()
            }
        } else if (progress == 100) {
            animator?.cancel()

            super.setProgress(progress)
            visibility = View.GONE
        }
    }

    override fun setVisibility(newVisibility: Int) {
        super.setVisibility(newVisibility)
        if (visibility == newVisibility) {
            animator?.cancel()
        }
    }
}
