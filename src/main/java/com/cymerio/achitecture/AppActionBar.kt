package com.cymerio.achitecture

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.cymerio.ui.R

/**
 * The screens' title bar: a back icon at the start, the title in the middle and an optional
 * button at the end.
 */
class AppActionBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val backIcon: ImageView
    private val titleView: TextView
    private val rightLayout: ViewGroup
    private val rightIcon: ImageView

    init {
        // The layout is attached to this bar itself, so it must hold all four ids looked up below.
        LayoutInflater.from(context).inflate(R.layout.layout_app_action_bar, this, true)
        backIcon = findViewById(R.id.action_bar_back)
        titleView = findViewById(R.id.action_bar_title)
        rightLayout = findViewById(R.id.action_bar_right)
        rightIcon = findViewById(R.id.action_bar_right_icon)
    }

    /**
     * Any height spec that is not exact, such as wrap_content, becomes 48dp. At density 3.0 that
     * is 144px, truncated by toInt.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Without a fixed height in the layout the bar is 48dp high.
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) heightMeasureSpec
        else MeasureSpec.makeMeasureSpec((48 * resources.displayMetrics.density).toInt(), MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, height)
    }

    fun setOnBackListener(listener: View.OnClickListener?) {
        backIcon.setOnClickListener(listener)
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setTitle(@StringRes titleRes: Int) {
        titleView.setText(titleRes)
    }

    /**
     * Shows the icon in the end button; 0 hides it.
     */
    fun setRightIcon(@DrawableRes iconRes: Int) {
        // The drawable is cleared as well as hidden, so nothing is kept on the hidden icon.
        if (iconRes == 0) {
            rightIcon.setImageDrawable(null)
            rightIcon.visibility = View.GONE
        } else {
            rightIcon.setImageResource(iconRes)
            rightIcon.visibility = View.VISIBLE
        }
    }

    /**
     * The end area is handed out so callers can add views or a click listener to it.
     */
    fun getRightLayout(): ViewGroup = rightLayout
}
