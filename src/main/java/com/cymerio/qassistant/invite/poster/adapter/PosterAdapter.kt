/*
 * Shows poster images as fixed-size cards whose width follows a 2:3 width-to-height ratio taken
 * from the parent's height, capped at 65% of the screen width. setData replaces the list.
 * onCreateViewHolder sizes each card and stores the side, top and bottom margins in shared fields.
 * onBindViewHolder loads the image with Glide and applies those stored margins, so the first
 * card's left gap and the last card's right gap center them in the parent. setScaleHelper must be
 * called before views are created for the helper to receive the card width; the helper also
 * supplies the current position.
 */
package com.cymerio.qassistant.invite.poster.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.qassistant.R
import com.cymerio.qassistant.invite.poster.model.PosterInfo
import com.cymerio.qassistant.widget.gallery.CardScaleHelper
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class PosterAdapter: RecyclerView.Adapter<PosterViewHolder>() {

    /**
     * Optional; when null, no width is reported and the current position falls back to 0.
     */
    private var scaleHelper: CardScaleHelper? = null
    private val posters = mutableListOf<PosterInfo>()
    /**
     * Converted from dp once, when the adapter is constructed, using the application context.
     */
    private val basePadding: Int = dp2Px(RuntimeInfo.getAppContext(), 28f)
    private val baseOffset: Int = dp2Px(RuntimeInfo.getAppContext(), 32f)
    /**
     * Scales the image down to fit the view, then rounds its corners by 10dp.
     */
    private val posterTransformation = MultiTransformation<Bitmap>(
        CenterInside(),//按比例缩放图片，直到图片的宽度、高度等于或小于View的边界
        RoundedCornersTransformation(dp2Px(RuntimeInfo.getAppContext(), 10f), 0)
    )
    /**
     * Placeholder value, replaced by layoutItem when the first view holder is created.
     */
    private var sideMargin = 60
    private var topMargin = 0
    private var bottomMargin = 0

    fun setScaleHelper(helper: CardScaleHelper) {
        this.scaleHelper = helper
    }

    override fun getItemCount(): Int {
        return posters.size
    }

    fun setData(list: List<PosterInfo>) {
        this.posters.clear()
        this.posters.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The list must be non-empty, since the index is accessed without a check.
     */
    fun getCurrentPoster() = posters[this.scaleHelper?.currentPosition ?: 0]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PosterViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_invite_poster, parent, false)
        val holder = PosterViewHolder(view)
        layoutItem(parent, holder.itemView)
        return holder
    }

    private fun layoutItem(parent: ViewGroup, itemView: View) {
        val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
        // Width is two thirds of the usable height plus an offset. Example with basePadding 84px
        // and baseOffset 96px: a parent of height 1200 gives 1116*2/3+96 = 840.
        val baseWidth = ((parent.height - basePadding) * 2f / 3 + baseOffset).toInt()
        val maxWidth = ScreenUtils.getScreenWidth() * 0.65

        // Continuing the example on a 1080px screen: the cap is 702, so width becomes 702, height
        // 702*1.5+84 = 1137, and the top and bottom margins are (1200-1137)/2 = 31.
        if (baseWidth > maxWidth) {
            layoutParams.width = (maxWidth).toInt()
            layoutParams.height = (layoutParams.width * 3f / 2 + basePadding).toInt()
            topMargin = (parent.height - layoutParams.height) / 2
            bottomMargin = topMargin
            layoutParams.topMargin = topMargin
            layoutParams.bottomMargin = bottomMargin
        } else {
            layoutParams.width = baseWidth
        }
        // Example: (1080-702)/2 = 189.
        sideMargin = (parent.width - layoutParams.width) / 2
        scaleHelper?.setItemWidth(layoutParams.width)
        itemView.layoutParams = layoutParams
    }

    override fun onBindViewHolder(holder: PosterViewHolder, position: Int) {
        val posterInfo = posters[position]
        holder.posterImage.setImageResource(R.drawable.invite_sharing_default)
        Glide.with(holder.itemView)
            .load(posterInfo.url)
            .transform(this.posterTransformation)
            .placeholder(R.drawable.icon_default)
            .into(holder.posterImage)
        // Reapplied on every bind because a recycled holder can move between an end position and a
        // middle one.
        applyPositionMargins(holder.itemView, position, itemCount)
    }

    private fun applyPositionMargins(itemView: View, position: Int, count: Int) {
        val left = if (position == 0) sideMargin else 0
        val right = if (position == count - 1) sideMargin else 0
        applyMargins(itemView, left, topMargin, right, bottomMargin)
    }
    
    private fun applyMargins(itemView: View, l: Int, t: Int, r: Int, b: Int) {
        val layoutParams =
            itemView.layoutParams as ViewGroup.MarginLayoutParams
        // Reassigns layoutParams only when a margin differs, which avoids an extra layout request.
        if (layoutParams.leftMargin != l || layoutParams.topMargin != t || layoutParams.rightMargin != r
            || layoutParams.bottomMargin != b
        ) {
            layoutParams.setMargins(l, t, r, b)
            itemView.layoutParams = layoutParams
        }
    }
}
