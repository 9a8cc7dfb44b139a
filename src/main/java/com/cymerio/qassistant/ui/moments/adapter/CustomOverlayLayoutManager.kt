/*
 * Stacks items as overlapping cards centered in the RecyclerView. Each layout pass scraps the
 * attached views, then adds items from the deepest position down to 0, so position 0 is added last
 * and drawn on top. Deeper cards are shrunk by scaleStep and pushed down by their height divided
 * by translationDivisor.
 */
package com.cymerio.qassistant.ui.moments.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CustomOverlayLayoutManager : RecyclerView.LayoutManager() {

    /**
     * With more items than this, positions 0 to maxVisibleCount are laid out, which is one more
     * than the count, and the extra card sits under the last visible one.
     */
    var maxVisibleCount = 4
    var scaleStep = 0.1f
    var translationDivisor = 8

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)
        detachAndScrapAttachedViews(recycler!!)
        val itemCount = itemCount
        if (itemCount > maxVisibleCount) {
            // Example with the defaults (4, 0.1, 8) and a 400px card: i=4 and i=3 both get scale
            // 0.7 and translationY 150, so the fifth card hides behind the fourth; i=1 gets 0.9
            // and 50.
            for (i in maxVisibleCount downTo 0) {
                val view = recycler.getViewForPosition(i)
                layoutItem(view)
                if (i == maxVisibleCount) {
                    view.scaleX = 1.toFloat() - scaleStep * (i - 1)
                    view.scaleY = 1.toFloat() - scaleStep * (i - 1)
                    // The product is divided as integers, so the offset is truncated to whole
                    // pixels before conversion.
                    view.translationY = ((i - 1) * view.measuredHeight / translationDivisor).toFloat()
                } else if (i > 0) {
                    view.scaleX = 1.toFloat() - scaleStep * i
                    view.scaleY = 1.toFloat() - scaleStep * i
                    view.translationY = (i * view.measuredHeight / translationDivisor).toFloat()
                }
            }
        } else {
            // With few items all of them are laid out back to front; position 0 gets no scale or
            // translation here.
            for (i in (itemCount - 1) downTo 0) {
                val view = recycler.getViewForPosition(i)
                layoutItem(view)
                if (i > 0) {
                    view.scaleX = 1.toFloat() - scaleStep * i
                    view.scaleY = 1.toFloat() - scaleStep * i
                    view.translationY = (i * view.measuredHeight / translationDivisor).toFloat()
                }
            }
        }
    }

    /**
     * Adds and measures the view with no space used by siblings, then centers it in the layout
     * manager's width and height; scale and translation are set afterwards by the caller.
     */
    private fun layoutItem(view: View) {
        addView(view)
        measureChildWithMargins(view, 0, 0)
        val widthSpace = width - getDecoratedMeasuredWidth(view)
        val heightSpace = height - getDecoratedMeasuredHeight(view)
        layoutDecorated(
            view,
            widthSpace / 2,
            heightSpace / 2,
            widthSpace / 2 + getDecoratedMeasuredWidth(view),
            heightSpace / 2 + getDecoratedMeasuredHeight(view)
        )
    }
}
