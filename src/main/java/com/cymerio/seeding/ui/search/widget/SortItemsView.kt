/*
 * Builds a sort bar with a composite option and two reversible options, sales and price, and
 * reports the chosen sort key to a listener. Which option is chosen lives in the views' isSelected
 * flags, and each option's direction lives in its view tag. getSortType reads the current key back
 * from the same state the click handlers write. The first click on sales or price selects it in
 * descending order and clears the others, and later clicks flip the direction and swap the arrow
 * icon. Clicking composite while it is not selected reports an empty key and clears the other
 * options.
 */
package com.cymerio.seeding.ui.search.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cymerio.seeding.R

class SortItemsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Tag values stored on salesItem and priceItem to record the current direction.
     */
    companion object {
        private const val TYPE_ASC = "asc"
        private const val TYPE_DESC = "desc"
    }

    /**
     * Composite is one TextView that is both the click target and the selection flag, while sales
     * and price pair a container view with a label.
     */
    private val compositeTv: TextView
    private val salesItem: View
    private val salesTv: TextView
    private val priceTv: TextView
    private val priceItem: View

    /**
     * Null until setListener is called; clicks before that still change the selection but report
     * nothing.
     */
    private var listener: OnClickSortListener? = null

    init {
        inflate(context, R.layout.include_search_sort_bar, this)
        compositeTv = findViewById(R.id.compositeItem)
        salesItem = findViewById(R.id.salesItem)
        salesTv = findViewById(R.id.salesTv)
        priceTv = findViewById(R.id.priceTv)
        priceItem = findViewById(R.id.priceItem)

        // Composite starts selected, so getSortType returns an empty key before any click.
        compositeTv.isSelected = true
        // A click on an already selected composite does nothing; otherwise the listener is told
        // before resetSelection runs.
        compositeTv.setOnClickListener {
            if (!it.isSelected) {
                listener?.onSortChanged("")
                resetSelection()
                it.isSelected = true
            }
        }
        salesItem.setOnClickListener {
            // Repeat clicks flip the direction, so from a fresh selection the keys go -sales,
            // +sales, -sales.
            if (it.isSelected) {
                if (it.tag == TYPE_ASC) {
                    listener?.onSortChanged("-sales")
                    it.tag = TYPE_DESC
                    salesTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_lifting_down, 0)
                } else {
                    listener?.onSortChanged("+sales")
                    it.tag = TYPE_ASC
                    salesTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_lifting_upward, 0)
                }
            } else {
                // A first click always starts descending and sets the other options' selection and
                // arrow to off.
                listener?.onSortChanged("-sales")
                it.tag = TYPE_DESC
                compositeTv.isSelected = false
                salesItem.isSelected = true
                salesTv.isSelected = true
                priceItem.isSelected = false
                priceTv.isSelected = false
                priceTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_lifting, 0)
                salesTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_lifting_down, 0)
            }
        }
        // Mirrors the sales handler with price keys, clearing sales instead.
        priceItem.setOnClickListener {
            if (it.isSelected) {
                if (it.tag == TYPE_ASC) {
                    listener?.onSortChanged("-price")
                    it.tag = TYPE_DESC
                    priceTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_lifting_down, 0)
                } else {
                    listener?.onSortChanged("+price")
                    it.tag = TYPE_ASC
                    priceTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_lifting_upward, 0)
                }
            } else {
                listener?.onSortChanged("-price")
                it.tag = TYPE_DESC
                compositeTv.isSelected = false
                salesItem.isSelected = false
                salesTv.isSelected = false
                salesTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_lifting, 0)
                priceItem.isSelected = true
                priceTv.isSelected = true
                priceTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_lifting_down, 0)
            }
        }
    }

    fun setListener(listener: OnClickSortListener) {
        this.listener = listener
    }

    /**
     * Checks composite first, then sales; otherwise price is taken as the active option and its
     * tag picks the sign.
     */
    fun getSortType(): String {
        return when {
            compositeTv.isSelected -> ""
            salesItem.isSelected -> if (salesItem.tag == "asc") "+sales" else "-sales"
            priceItem.tag == "asc" -> "+price"
            else -> "-price"
        }
    }

    /**
     * Clears all three selections and puts both arrows back to the neutral icon, but leaves the
     * direction tags as they are; the next first click rewrites them.
     */
    fun resetSelection() {
        compositeTv.isSelected = false
        salesTv.isSelected = false
        priceTv.isSelected = false
        salesTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_lifting, 0)
        salesItem.isSelected = false
        priceTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_lifting, 0)
        priceItem.isSelected = false
    }

    /**
     * Selects composite without notifying the listener, unlike a click on it.
     */
    fun selectComposite() {
        resetSelection()
        compositeTv.isSelected = true
    }

}
