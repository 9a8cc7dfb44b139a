/*
 * Provides a pull-to-refresh header for SmartRefreshLayout that inflates its own layout and reacts
 * only to state changes and the finish callback. As the user pulls and passes the release point,
 * onStateChanged rotates an arrow and swaps the title. While refreshing, it shows a loading image
 * and starts its frame animation. onFinish hides both images and stops the animation, and the drag
 * and layout callbacks do nothing.
 */
package com.cymerio.ui.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cymerio.ui.R
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

class XiaoqianRefreshHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), RefreshHeader {

    val loadingImage: ImageView
    val arrowImage: ImageView
    val titleText: TextView

    init {
        // Inflating with attachToRoot set to true puts the layout inside this FrameLayout, so root
        // is this view and the three lookups search its children.
        val root = LayoutInflater.from(context).inflate(R.layout.layout_xiaoqian_refresh_header, this, true)
        loadingImage = root.findViewById(R.id.loadingImg)
        arrowImage = root.findViewById(R.id.arrowImg)
        titleText = root.findViewById(R.id.titleTv)
    }

    override fun isSupportHorizontalDrag(): Boolean = false

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {}

    override fun getView(): View = this

    /**
     * Translate makes the header move together with the content as it is pulled.
     */
    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}

    override fun setPrimaryColors(vararg colors: Int) {}

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {}

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {}

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            //下拉刷新
            RefreshState.PullDownToRefresh -> {
                arrowImage.visibility = View.VISIBLE
                // The rotation animates from the current angle, so dragging back above the release
                // point turns the arrow from 180 back to 0.
                arrowImage.animate().rotation(0f)
                titleText.setText(R.string.pull_2_refresh)
            }
            //释放刷新
            RefreshState.ReleaseToRefresh, RefreshState.ReleaseToTwoLevel -> {
                arrowImage.visibility = View.VISIBLE
                arrowImage.animate().rotation(180f)
                titleText.setText(R.string.release_2_refresh)
            }

            //刷新中...
            RefreshState.Refreshing, RefreshState.Loading, RefreshState.RefreshReleased -> {
                // The animation starts only if the image's drawable is an AnimationDrawable; any
                // other drawable is simply shown still.
                loadingImage.visibility = View.VISIBLE
                val drawable = loadingImage.drawable
                if (drawable is AnimationDrawable) {
                    drawable.start()
                }
                arrowImage.visibility = View.GONE
                titleText.setText(R.string.pull_loading)
            }
            // 其他状态不处理
            else -> {
            }
        }
    }

    /**
     * The loading image stays visible through later pull states until this runs. It returns 100,
     * the delay in milliseconds the layout waits before closing the header.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        arrowImage.visibility = View.GONE
        loadingImage.visibility = View.GONE
        val drawable = loadingImage.drawable
        if (drawable is AnimationDrawable) {
            drawable.stop()
        }
        return 100
    }

}
