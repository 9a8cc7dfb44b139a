/*
 * Binds a list of MomentsDetails into a RecyclerView, adding one result footer after the items
 * when activityId is non-zero and the list is not empty. setData and addData fill items, and
 * setFooterInfo stores the count and next time the footer shows. Each item row fills its text,
 * goods summary, image grid and author, and sends taps to the OnClickMomentsListener given to
 * setListener. An editable description reports its text when it loses focus, and the footer's
 * state depends on whether every item is confirmed.
 */
package com.cymerio.seeding.ui.moments.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.moments.model.MomentsDetails
import com.cymerio.seeding.ui.sendassitant.view.setSalarySpan
import com.cymerio.seeding.ui.time.formatDisplayTime
import com.cymerio.seeding.ui.time.parseTimeMillis

/**
 * An activityId of 0 turns off both the footer row and the state icon level on each row.
 */
class MomentsDetailsAdapter constructor(val activityId: Long = 0) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnFocusChangeListener {

    /**
     * Right and bottom margin, in pixels, between grid images; computed once from the application
     * context.
     */
    private val spacing = dp2Px(RuntimeInfo.appContext, 4f)
    /**
     * Footer data; stays 0 and null until setFooterInfo is called, and a null or empty nextTime
     * hides the next button.
     */
    private var visibleCount: Int = 0
    private var nextTime: String? = null

    private var listener: OnClickMomentsListener? = null

    val items: MutableList<MomentsDetails> = mutableListOf()

    fun getItem(position: Int): MomentsDetails? {
        if (position in 0 until items.size) {
            return items[position]
        }
        return null
    }

    /**
     * Example: activityId 5 with 3 items gives 4 rows, position 3 being the footer; with
     * activityId 0 or no items there is no footer row.
     */
    override fun getItemCount(): Int {
        return if (activityId == 0L || items.isEmpty())
            items.size
        else
            items.size + 1
    }

    /**
     * Only the slot just past the last item is type 1, the footer; onCreateViewHolder and
     * onBindViewHolder both rely on this split.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == items.size) 1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < items.size) {
            onBindMomentsHolder(holder as MomentsDetailsViewHolder, position)
        } else {
            bindResultHolder(holder as MomentsResultViewHolder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_moments_details, parent, false)
            MomentsDetailsViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_moments_result, parent, false)
            MomentsResultViewHolder(view)
        }
    }

    /**
     * Acts only when a description field loses focus; the row index comes from the tag set in
     * onBindMomentsHolder, and a missing tag yields -1 so no callback fires.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            return
        }
        if (v.id == R.id.descTv && v is TextView) {
            val position = v.getTag()?.run { toString().toIntOrZero() } ?: -1
            if (position != -1) {
                listener?.apply {
                    onLinkClick(items[position], v.text.toString())
                }
            }
        }
    }

    fun setData(list: List<MomentsDetails>) {
        items.clear()
        addData(list)
    }

    /**
     * Only the footer row at index items.size is refreshed; with no items there is no footer row,
     * so nothing is notified.
     */
    fun setFooterInfo(visibleCount: Int, nextTime: String) {
        this.visibleCount = visibleCount
        this.nextTime = nextTime
        if (items.isNotEmpty()) {
            notifyItemChanged(items.size)
        }
    }

    private fun bindImages(holder: MomentsDetailsViewHolder, details: MomentsDetails) {
        val goodsList = details.goodsList
        // Only goods with a non-blank imageUrl become grid cells, so the !! cannot fail.
        val paths = goodsList.filter {
            !it.imageUrl.isNullOrBlank()
        }.map { it.imageUrl!! }.toMutableList()

        val goodsImageCount = details.getGoodsImageCount()
        // An editable item with fewer than 8 goods images gets one extra String.empty entry, which
        // becomes the add cell and counts toward the layout choice below.
        if (details.isEditable() && goodsImageCount < 8) {
            paths += String.empty
        }
        holder.imagesLayout.apply {
            // Holders are recycled, so cells from the previous item are removed before new ones
            // are added.
            removeAllViews()
            // Example: 3 images plus the add entry make 4 paths, giving 2 columns of 112dp cells;
            // 5 or more paths switch to 3 columns of 75dp.
            columnCount = if (paths.size > 4) 3 else 2
            val size = when (paths.size) {
                1, 2 -> dp2Px(RuntimeInfo.appContext, 145f)
                3, 4 -> dp2Px(RuntimeInfo.appContext, 112f)
                else -> dp2Px(RuntimeInfo.appContext, 75f)
            }
            paths.forEachIndexed { index, path ->
                val imageView = ImageView(context)
                addView(imageView, size, size)
                (imageView.layoutParams as GridLayout.LayoutParams).apply {
                    setMargins(0, 0, spacing, spacing)
                }
                // Non-empty paths load an image URL; the appended entry goes to bindAddImage.
                if (path.isNotEmpty()) {
                    bindImage(this, imageView, path, details, index)
                } else {
                    bindAddImage(imageView, this, details)
                }
            }
        }
    }

    fun addData(list: List<MomentsDetails>) {
        this.items += list
        notifyDataSetChanged()
    }

    fun setListener(listener: OnClickMomentsListener) {
        this.listener = listener
    }

    private fun bindResultHolder(holder: MomentsResultViewHolder) {
        // The completed state needs every item confirmed; an empty list would count as confirmed,
        // but then no footer exists.
        val isAllSettings = isAllConfirmed()
        if (isAllSettings) {
            holder.stateImg.setImageResource(R.drawable.pic_fantastic)
            holder.stateTv.text = holder.formatText(
                R.string.moments_finish_settings,
                formatDisplayTime(activityId)
            )
            holder.userNumTv.text = holder.formatText(R.string.moments_visible_count, visibleCount)
            holder.restartBtn.isVisible = false
            if (nextTime.isNullOrEmpty()) {
                holder.nextBtn.isVisible = false
            } else {
                holder.nextBtn.isVisible = true
                // The button shows nextTime parsed and reformatted, while a click passes the raw
                // string to onTagClick.
                holder.nextBtn.text = formatDisplayTime(nextTime!!.parseTimeMillis())
                holder.nextBtn.setOnClickListener {
                    listener?.onTagClick(nextTime!!)
                }
            }
        } else {
            holder.stateImg.setImageResource(R.drawable.pic_remind)
            holder.stateTv.text = holder.formatText(
                R.string.moments_settings_not_end,
                formatDisplayTime(activityId)
            )
            holder.userNumTv.text = holder.formatText(R.string.moments_visible_count, visibleCount)
            holder.nextBtn.isVisible = false
            holder.restartBtn.isVisible = true
            holder.restartBtn.setOnClickListener {
                listener?.onPublishClick()
            }
        }
    }

    private fun isAllConfirmed(): Boolean {
        items.forEach {
            if (it.confirm == 0) return false
        }
        return true
    }

    private fun onBindMomentsHolder(holder: MomentsDetailsViewHolder, position: Int) {
        val details = items[position]
        // The tag holds the position for onFocusChange; focus settings and the listener are set on
        // every bind because the view may have shown another item.
        holder.descTv.apply {
            text = details.desc
            tag = position
            if (details.isEditable()) {
                isFocusable = true
                isFocusableInTouchMode = true
                onFocusChangeListener = this@MomentsDetailsAdapter
            } else {
                isFocusable = false
                isFocusableInTouchMode = false
                onFocusChangeListener = null
            }
        }
        bindGoodsInfo(holder, details)
        bindImages(holder, details)
        holder.send2UsersTv.apply {
            text = details.toUserTitle
            setOnClickListener { listener?.onDetailsClick(details) }
        }
        // Tapping anywhere on the row focuses the row view and opens the soft keyboard.
        holder.itemView.setOnClickListener(ShowImeOnClickListener)
        // Image level is only set when activityId is non-zero.
        if (activityId != 0L) {
            holder.stateImg.setImageLevel(details.getImageLevel())
        }
        details.author?.run {
            holder.authorTv.apply {
                text = nick
                isVisible = true
                setOnClickListener {
                    listener?.onAuthorClick(this@run)
                }
            }
        } ?: let {
            holder.authorTv.isVisible = false
        }
    }

    private fun bindGoodsInfo(holder: MomentsDetailsViewHolder, details: MomentsDetails) {
        // With no goods, both the count and the price text are hidden; otherwise goodsTv shows the
        // price and salary ranges and reports clicks through onDetailsLongClick.
        if (details.getGoodsCount() == 0) {
            holder.goodsNumber.isVisible = false
            holder.goodsTv.isVisible = false
        } else {
            holder.goodsNumber.isVisible = true
            holder.goodsTv.isVisible = true
            holder.goodsNumber.text = "${details.getGoodsCount()}"
            holder.goodsTv.setSalarySpan(
                details.getPriceRange(),
                details.getSalaryRange()
            )
            holder.goodsTv.setOnClickListener {
                listener?.onDetailsLongClick(details)
            }

        }
    }

    private fun bindImage(
        layout: GridLayout,
        view: ImageView,
        url: String,
        details: MomentsDetails,
        position: Int
    ) {
        // CenterCrop fills the square cell, and the placeholder shows until the image loads.
        Glide.with(layout)
            .load(url)
            .transform(CenterCrop())
            .placeholder(R.drawable.pic_defaultgraph)
            .into(view)
        view.setOnClickListener {
            listener?.apply {
                onImageClick(details, position)
            }
        }
    }

    private fun bindAddImage(
        view: ImageView,
        layout: GridLayout,
        details: MomentsDetails
    ) {
        // Repeats the check from bindImages; if it fails, the cell gets an empty background and no
        // click handler.
        if (details.isEditable() && details.getGoodsImageCount() < 8) {
            Glide.with(layout)
                .load(R.drawable.layer_add_pic)
                .into(view)
            view.setOnClickListener {
                listener?.apply {
                    // -1 marks a tap on the add cell rather than on an existing image.
                    onImageClick(details, -1)
                }
            }
        } else {
            view.setImageResource(R.drawable.shape_null_bg)
            view.setOnClickListener(null)
        }
    }
}
