/*
 * Provides a SmartRefreshLayout header that inflates a loading layout and only switches its
 * progress bar: callbacks with a height argument show it, and the one with a success flag hides
 * it. The rest of the RefreshHeader callbacks are left empty, so dragging and state changes cause
 * no other visual change.
 */
package com.cymerio.qassistant.ui.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.cymerio.qassistant.R
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

class TopLoadMoreHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), RefreshHeader {
    private val progressBar: ProgressBar

    init {
        // attachToRoot is true, so inflate returns this FrameLayout and findViewById searches the
        // newly added children.
        progressBar = LayoutInflater.from(context).inflate(R.layout.widget_loading_view, this, true).findViewById(R.id.refresh_loading)
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        // Translate style makes the header move with the content rather than stay fixed.
        return SpinnerStyle.Translate
    }

    override fun getView(): View {
        return this
    }

    override fun a(percent: Float, offset: Int, height: Int) {
    }

    override fun a(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    }

    override fun a(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {

    }

    /**
     * Colour themes are ignored, so the loading layout keeps its own colours.
     */
    override fun setPrimaryColors(vararg colors: Int) {

    }

    /**
     * Makes the progress bar visible again after an earlier call hid it.
     */
    override fun b(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        progressBar.visibility = View.VISIBLE
    }

    override fun a(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        progressBar.visibility = View.VISIBLE
    }

    override fun a(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    /**
     * Hides the progress bar and returns the constant 100 to the layout.
     */
    override fun a(refreshLayout: RefreshLayout, success: Boolean): Int {
        progressBar.visibility = View.GONE
        return 100
    }

    override fun a(): Boolean {
        return false
    }
}
