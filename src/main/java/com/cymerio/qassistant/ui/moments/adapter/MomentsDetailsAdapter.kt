/*
 * Shows one row per MomentsDetails and, when a creation time is given and the list is not empty,
 * one trailing footer that summarizes the send result. Rows bind an editable description, goods
 * info, an image grid with an optional add cell, the target users and the author. Editable
 * descriptions report their text when they lose focus, finding their row through a position tag.
 * All clicks and edits go to an OnClickMomentsListener. Data enters through replaceDetails or
 * appendDetails, and the footer values through setCountAndNextTime.
 */
package com.cymerio.qassistant.ui.moments.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dpToPx
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.toIntSafely
import com.cymerio.qassistant.R
import com.cymerio.qassistant.time.formatTimeline
import com.cymerio.qassistant.time.getServerTimestamp
import com.cymerio.qassistant.ui.moments.model.MomentsDetails
import com.cymerio.qassistant.ui.sendassitant.view.setSalarySpan

/**
 * A createTime of 0 turns off the footer and leaves each row's state image level unset.
 */
class MomentsDetailsAdapter(
    private val createTime: Long=0L
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnFocusChangeListener {
    /**
     * Row positions match indexes in this list; the footer, when present, sits at details.size.
     */
    private val details = mutableListOf<MomentsDetails>()
    private val imageSpacing = RuntimeInfo.getContext().dpToPx(4f)
    private var listener: OnClickMomentsListener? = null
    private var userCount = 0

    private var nextTime: String? = null

    /**
     * Example: createTime set with 3 details gives 4 items; an empty list gives 0, so the footer
     * never shows alone.
     */
    override fun getItemCount() = if (createTime == 0L || details.isEmpty()) details.size else details.size + 1

    /**
     * Only the footer position gets type 1; when createTime is 0 no position reaches details.size,
     * so type 1 is never used.
     */
    override fun getItemViewType(position: Int) = if (position == details.size) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_moments_sending_details, parent, false)
            MomentsDetailsViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_moments_sending_details_result, parent, false)
            MomentsResultViewHolder(view)
        }
    }


    /**
     * The casts rely on getItemViewType giving the footer type at exactly details.size.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < details.size) {
            onBindMomentsHolder(holder as MomentsDetailsViewHolder, position)
        } else {
            bindResult(holder as MomentsResultViewHolder)
        }
    }

    /**
     * Edits are reported only when focus leaves the description, with the text as it is at that
     * moment.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) return
        if (v.id == R.id.descTv && v is TextView) {
            // A missing or non-numeric tag becomes -1 and the event is dropped.
            val position = v.tag?.toString()?.toIntSafely() ?: -1
            if(position == -1) return

            listener?.onDetailsTextClick(
                details[position],
                v.text.toString()
            )
        }
    }

    /**
     * 设置参与人数和结果的刷新时间
     */
    fun setCountAndNextTime(count: Int, time: String) {
        userCount = count
        nextTime = time
        // The footer position is details.size and exists only when there are rows, so nothing is
        // refreshed for an empty list.
        if (details.isNotEmpty()) notifyItemChanged(details.size)
    }

    /**
     * 重新设置多条数据
     */
    fun replaceDetails(details: List<MomentsDetails>) {
        // Clearing first and reusing appendDetails means one notifyDataSetChanged covers both
        // steps.
        this.details.clear()
        appendDetails(details)
    }

    /**
     * 绑定详情图片
     */
    private fun bindImages(holder: MomentsDetailsViewHolder, details: MomentsDetails) {
        // 去掉空Url的图片列表
        val urls = details.goodsList.filter { !it.imageUrl.isNullOrBlank() }.map { it.imageUrl!! }.toMutableList()

        // 图片总数不能超过8张
        if (details.isEditable && details.goodsImageCount < 8) {
            // 在末尾添加空地址，作为“+”按钮
            urls.add(String.empty())
        }

        // The grid is emptied and rebuilt on every bind because view holders are reused for other
        // rows.
        holder.imagesLayout.run {
            removeAllViews()
            // 不超过4张时两列显示，超过4张时三列显示
            columnCount = if (urls.size > 4) 3 else 2
            // 一张或者两张图片显示大图，三张或者四张显示中图，更多显示常规图片
            val imageSize = when (urls.size) {
                // The add cell counts toward the size: three images plus the add cell make 4
                // entries, giving 2 columns of 112dp cells.
                1, 2 -> RuntimeInfo.getContext().dpToPx(145f)
                3, 4 -> RuntimeInfo.getContext().dpToPx(112f)
                else -> RuntimeInfo.getContext().dpToPx(75f)
            }
            // index counts only the non-blank urls, so it can differ from the position in
            // goodsList when some goods have no image.
            urls.forEachIndexed { index, url ->
                val imageCell = ImageView(context)
                addView(imageCell, imageSize, imageSize)
                (imageCell.layoutParams as GridLayout.LayoutParams).setMargins(
                    0,
                    0,
                    imageSpacing,
                    imageSpacing
                )
                // The empty string appended above marks the add cell.
                if (url.isNotEmpty()) {
                    bindImage(this, imageCell, url, details, index)
                } else {
                    bindAddButton(imageCell, this, details) // 添加添加按钮
                }
            }
        }
    }

    /**
     * 追加多条数据
     */
    fun appendDetails(details: List<MomentsDetails>) {
        this.details.addAll(details)
        notifyDataSetChanged()
    }

    fun setListener(listener: OnClickMomentsListener) {
        this.listener = listener
    }

    /**
     * Negative or too large indexes return null rather than throwing.
     */
    fun getDetails(index: Int): MomentsDetails? {
        // Only detail rows are returned; the footer position has no details and gives null.
        return if (index < 0 || details.size <= index) null else details[index]
    }

    /**
     * 绑定动态详情结果
     */
    private fun bindResult(holder: MomentsResultViewHolder) {
        // Chooses the footer state from allConfirmed: a completed send shows the next-time button
        // when a time is known, and an unfinished send shows the restart button instead.
        when {
            allConfirmed() -> {
                holder.stateImage.setImageResource(R.drawable.ic_mine_done)
                holder.stateText.text = holder.formatString(
                    R.string.format_moments_sending_complete,
                    formatTimeline(createTime)
                )
                holder.userNumText.text = holder.formatString(R.string.format_sending_users, userCount)
                holder.restartButton.visibility = View.GONE
                if (nextTime.isNullOrEmpty()) {
                    holder.nextButton.visibility = View.GONE
                } else {
                    holder.nextButton.visibility = View.VISIBLE
                    // The button shows the formatted server time, while a click passes the raw
                    // nextTime string to onUrlClick.
                    holder.nextButton.text = formatTimeline(getServerTimestamp(nextTime!!)).toString()
                    holder.nextButton.setOnClickListener {
                        listener?.onUrlClick(nextTime!!)
                    }
                }
            }
            else -> { // 发送未完成
                holder.stateImage.setImageResource(R.drawable.ic_mine_alarm)
                holder.stateText.text = holder.formatString(
                    R.string.format_moments_sending_not_complete,
                    formatTimeline(createTime)
                )
                holder.userNumText.text = holder.formatString(R.string.format_sending_users, userCount)
                holder.nextButton.visibility = View.GONE
                holder.restartButton.apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        listener?.onActionClick()
                    }
                }
            }
        }
    }

    /**
     * 是不是都发送成功了
     */
    private fun allConfirmed(): Boolean {
        // A row counts as unconfirmed only when confirm is 0; an empty list counts as all
        // confirmed.
        details.forEach {
            if (it.confirm == 0) return false
        }
        return true
    }

    /**
     * 绑定动态详情数据
     */
    private fun onBindMomentsHolder(holder: MomentsDetailsViewHolder, position: Int) {
        val details = this.details[position]

        // Every view state and listener is set again on each bind, so a reused holder keeps
        // nothing from its previous row.
        holder.descText.setText(details.desc)
        // 增加位置tag，为后面OnFocusChangeListener寻找位置
        holder.descText.tag = position
        // Only editable rows can take focus, and so only they can trigger onFocusChange.
        if (details.isEditable) {
            holder.descText.isFocusable = true
            holder.descText.isFocusableInTouchMode = true
            holder.descText.onFocusChangeListener = this
        } else {
            holder.descText.isFocusable = false
            holder.descText.isFocusableInTouchMode = false
            holder.descText.onFocusChangeListener = null
        }

        bindGoodsInfo(holder, details)

        bindImages(holder, details)

        // 群发到的目标
        holder.sendToUsersText.text = details.toUserTitle
        holder.sendToUsersText.setOnClickListener {
            listener?.onDetailsLongClick(details)
        }
        // 点击条目时让其获取焦点，并收起输入法
        holder.itemView.setOnClickListener { v ->
            v.requestFocus()
            ImeUtil.hideSoftInput(v.context, v)
        }
        if (createTime != 0L) {
            // The drawable level picks the row's state image from getImageLevel.
            holder.stateImage.imageLevel = details.getImageLevel()
        }
        if (details.author != null) {
            holder.authorText.text = details.author.nick
            holder.authorText.visibility = View.VISIBLE
            holder.authorText.setOnClickListener {
                listener?.onAuthorClick(details.author)
            }
        } else {
            holder.authorText.visibility = View.GONE
        }
    }

    /**
     * 绑定商品信息
     */
    private fun bindGoodsInfo(holder: MomentsDetailsViewHolder, details: MomentsDetails) {
        // With no goods the method returns early, so the goods click listener is not set.
        if (details.goodsCount == 0) { // 没有商品，隐藏商品信息
            holder.goodsNumber.visibility = View.GONE
            holder.goodsText.visibility = View.GONE
            return
        }
        holder.goodsNumber.visibility = View.VISIBLE
        holder.goodsText.visibility = View.VISIBLE
        holder.goodsNumber.text = "${details.goodsCount}"
        holder.goodsText.setSalarySpan(
            details.priceRange,
            details.salaryRange
        )

        holder.goodsText.setOnClickListener {
            listener?.onDetailsClick(details)
        }
    }

    /**
     * 绑定一个商品图片
     */
    private fun bindImage(
        layout: GridLayout,
        imageCell: ImageView,
        url: String,
        details: MomentsDetails,
        index: Int
    ) {
        // Glide is tied to the grid's lifecycle; images are center-cropped and show a placeholder
        // while loading.
        Glide.with(layout)
            .load(url)
            .transform(CenterCrop())
            .placeholder(R.drawable.picture_place_holder)
            .into(imageCell)

        imageCell.setOnClickListener {
            listener?.onDetailsItemClick(details, index)
        }
    }

    /**
     * 绑定添加一张图片按钮
     */
    private fun bindAddButton(imageCell: ImageView, layout: GridLayout, details: MomentsDetails) {
        // An index of -1 in onDetailsItemClick marks a tap on the add cell rather than on an
        // image.
        if (details.isEditable && details.goodsImageCount < 8) {
            Glide.with(layout)
                .load(R.drawable.picture_add)
                .into(imageCell)
            imageCell.setOnClickListener {
                listener?.onDetailsItemClick(details, -1)
            }
        } else {
            // A non-editable or full row shows the no-add image and clears the click listener.
            imageCell.setImageResource(R.drawable.picture_no_add)
            imageCell.setOnClickListener(null)
        }
    }


}
