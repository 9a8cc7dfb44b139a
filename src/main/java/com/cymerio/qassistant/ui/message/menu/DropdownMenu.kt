/*
 * Each call to show builds a new vertical list of TextViews from the items, puts it in a focusable
 * PopupWindow under the anchor and keeps it in popup until the dismiss listener clears it. The
 * check state lives in the items themselves, so it carries over to the next show. Item clicks,
 * outside touches and dismiss2 all close through the same dismiss listener.
 */
package com.cymerio.qassistant.ui.message.menu

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A list of items dropped down under an anchor view; the checked item is marked. Choosing an item
 * reports its id, then the menu closes; every close reports onDismiss.
 */
class DropdownMenu<T>(
    private val items: List<MenuItem<T>>,
    private val listener: OnClickMenuListener<in T>,
    private val tag: String
) {
    private var popup: PopupWindow? = null

    /**
     * True only between showAsDropDown and the dismiss listener.
     */
    val isShowing: Boolean
        get() = popup?.isShowing == true

    fun updateSelection(id: T) {
        // Every item is rewritten: an id matching none leaves nothing checked, and duplicate ids
        // would all be checked.
        items.forEach { it.checked = it.id == id }
    }

    fun show(anchor: View) {
        val context = anchor.context
        // Sizes below are in dp times density: at density 3, the 16 dp padding is 48 px
        // horizontally and 24 px vertically, and the minimum height is 144 px.
        val density = context.resources.displayMetrics.density
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        val window = PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        items.forEach { item ->
            list.addView(TextView(context).apply {
                text = if (item.checked) "✓ ${item.title}" else item.title
                setTextColor(if (item.checked) Color.parseColor("#FF5000") else Color.parseColor("#333333"))
                textSize = 15f
                gravity = Gravity.CENTER_VERTICAL
                val pad = (16 * density).toInt()
                setPadding(pad, pad / 2, pad, pad / 2)
                minHeight = (48 * density).toInt()
                // Tag plus item id, such as "filter:2" for tag "filter" and id 2.
                contentDescription = "$tag:${item.id}"
                setOnClickListener {
                    // The selection moves before the listener runs, so a listener that reads the
                    // items sees the new choice.
                    updateSelection(item.id)
                    listener.onItemClick(item.id)
                    window.dismiss()
                }
            })
        }
        // A background is set along with isOutsideTouchable so that touches outside close the
        // window.
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        window.isOutsideTouchable = true
        window.setOnDismissListener {
            // Clearing the field makes isShowing false and dismiss2 a no-op until the next show.
            popup = null
            listener.onDismiss()
        }
        popup = window
        window.showAsDropDown(anchor)
    }

    fun dismiss2() {
        popup?.dismiss()
    }
}
