/*
 * Shows a list of ArticleProto as cards built from GoodsArticleHolder. Each bind sets the
 * description and edge padding, the first seeding goods panel, and a grid of goods images. setData
 * replaces the list and addData appends to it, and both redraw every row. Clicks go to the
 * listener given by setListener: the use button calls onArticleClick, the goods panel calls
 * onGoodsClick, and an image calls onPicturesClick with its index; with no listener set, clicks do
 * nothing.
 */
package com.cymerio.seeding.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.component.seeding.PlantGoods
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.model.ArticleProto

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class GoodsArticlesAdapter : RecyclerView.Adapter<GoodsArticleHolder>() {

    /**
     * Backing list, changed only by setData and addData.
     */
    private val articles = mutableListOf<ArticleProto>()
    private val edgePadding = dp2Px(RuntimeInfo.appContext, 12F)
    private val itemSpacing = dp2Px(RuntimeInfo.appContext, 4F)
    private var listener: OnClickArticleListener? = null
    /**
     * Goods thumbnail: center crop first, then corners rounded by 2 dp.
     */
    private val transformation = MultiTransformation(
        CenterCrop(),
        RoundedCornersTransformation(dp2Px(RuntimeInfo.appContext, 2F), 0)
    )

    override fun getItemCount() = articles.size

    /**
     * addData does the redraw, so clearing needs no notify of its own.
     */
    fun setData(list: List<ArticleProto>) {
        articles.clear()
        addData(list)
    }

    fun addData(list: List<ArticleProto>) {
        articles.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsArticleHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.list_item_share_friends_group_article, parent, false)
            .run { GoodsArticleHolder(this) }
    }

    fun setListener(listener: OnClickArticleListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: GoodsArticleHolder, position: Int) {
        val article = articles[position]
        holder.descTv.text = article.desc
        // Holders are recycled, so every branch sets all four paddings. With one item, position 0
        // wins and only top padding is set.
        when (position) {
            0 -> holder.itemView.setPadding(0, edgePadding, 0, 0)
            itemCount - 1 -> holder.itemView.setPadding(0, 0, 0, edgePadding)
            else -> holder.itemView.setPadding(0, 0, 0, 0)
        }
        holder.useBtn.setOnClickListener {
            listener?.onArticleClick(article)
        }
        bindGoods(holder, article)
        loadImages(holder, article.goodsList, article)
    }

    private fun bindGoods(holder: GoodsArticleHolder, article: ArticleProto) {
        // Only the first seeding goods is shown. The click listener is set only when it exists,
        // and the panel is hidden otherwise.
        article.seedingGoodsList.firstOrNull().let { seedingGoods ->
            if (seedingGoods != null) {
                holder.goodsNameTv.text = seedingGoods.goodsName
                Glide.with(holder.itemView)
                    .load(seedingGoods.getFirstImage())
                    .transform(transformation)
                    .placeholder(R.drawable.pic_defaultgraph2)
                    .into(holder.goodsImg)
                holder.goodsLayout.setOnClickListener {
                    listener?.onGoodsClick(article)
                }
            }
            holder.goodsLayout.visibility = if (seedingGoods != null) View.VISIBLE else View.GONE
        }
    }

    private fun loadImages(holder: GoodsArticleHolder, list: List<PlantGoods>, proto: ArticleProto) {
        // Images come from goodsList, not seedingGoodsList; null and blank URLs are dropped. With
        // four URLs the list becomes [a, b, "", c, d].
        val imageList = list.mapNotNull { it.imageUrl }
            .filter { it.isNotBlank() }
            .toMutableList()
            .apply {
                // Four images: an empty cell keeps them in two rows of two
                if (size == 4) {
                    add(2, "")
                }
            }
        holder.imagesLayout.apply {
            // Visibility follows the raw goods list, before URLs are filtered.
            visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
            // Clears cells left by the previous article bound to this recycled holder.
            removeAllViews()
            // Counts only real images, the empty cell is skipped
            var imageIndex = 0
            imageList.forEach { url ->
                if (url.isNotEmpty()) {
                    ImageView(context).also {
                        // Cells are a third of imageSize and get right and bottom spacing.
                        addView(it, holder.imageSize / 3, holder.imageSize / 3)
                        (it.layoutParams as GridLayout.LayoutParams).run {
                            setMargins(0, 0, itemSpacing, itemSpacing)
                        }
                        it.background = ContextCompat.getDrawable(context, R.drawable.pic_defaultgraph)
                        Glide.with(this)
                            .load(url)
                            .transform(CenterCrop())
                            .placeholder(R.drawable.pic_defaultgraph)
                            .into(it)
                        // Copies the counter because the lambda runs later, after imageIndex has
                        // moved on. For four images the clicks report 0, 1, 2 and 3, skipping the
                        // empty cell.
                        val index = imageIndex
                        it.setOnClickListener {
                            listener?.onPicturesClick(index, proto.getArticleModel())
                        }
                        imageIndex++
                    }
                } else {
                    // A blank cell with default layout params, used only to shift the grid.
                    addView(View(context))
                }
            }
        }
    }
}
