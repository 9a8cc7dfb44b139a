/*
 * Lists seeding articles in a RecyclerView, binding each row from an ArticleProto: description,
 * author, goods summary and a grid of goods pictures. setData and appendArticles fill the list and
 * redraw all of it, and clicks on the use button, the goods summary and each picture go to the
 * optional article listener. Pixel sizes and the user from IUserService are read once when the
 * adapter is built, so an existing adapter does not see later user changes. Rows are recycled, so
 * each bind sets visibility and clears the picture grid instead of relying on the holder's
 * previous state.
 */
package com.cymerio.seeding.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.component.seeding.PlantGoods
import com.cymerio.component.user.IUserService
import com.cymerio.component.user.UserDataInfo
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.lang.empty
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.model.ArticleProto
import com.cymerio.seeding.ui.view.setSalarySpan

class SeedingArticlesAdapter(private val actionsVisible: Boolean) : RecyclerView.Adapter<ArticleViewHolder>() {

    private val articles = mutableListOf<ArticleProto>()
    private var articleListener: OnClickArticleListener? = null
    /**
     * Sizes are converted from dp once here and reused for every row.
     */
    private val verticalPaddingPx = dp2Px(RuntimeInfo.appContext, 12f)
    private val imageMarginPx = dp2Px(RuntimeInfo.appContext, 4f)
    private val textColor = Color.parseColor("#666666")
    private val gridSizePx = dp2Px(RuntimeInfo.appContext, 6.5f)
    private val labelSpacingPx = dp2Px(RuntimeInfo.appContext, 5f)
    private val spacingPx = dp2Px(RuntimeInfo.appContext, 4f)
    /**
     * Read once at construction; it is null if the service lookup or getUserInfo yields null.
     */
    private val currentUser: UserDataInfo? = ARouter.getInstance().navigation(IUserService::class.java)?.getUserInfo()

    override fun getItemCount(): Int = articles.size

    fun setData(list: List<ArticleProto>) {
        articles.clear()
        // Clearing and then appending means setData relies on the single notifyDataSetChanged done
        // in appendArticles.
        appendArticles(list)
    }

    fun appendArticles(list: List<ArticleProto>) {
        articles.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
        return ArticleViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_seeding_article, parent, false))
    }

    fun setArticleListener(listener: OnClickArticleListener) {
        articleListener = listener
    }

    override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
        val proto = articles[position]

        holder.descTv.text = proto.desc

        // The first row gets top padding and the last gets bottom padding; with a single row,
        // position 0 matches first, so that row gets only the top padding.
        when (position) {
            0 -> holder.itemView.setPadding(0, verticalPaddingPx, 0, 0)
            itemCount - 1 -> holder.itemView.setPadding(0, 0, 0, verticalPaddingPx)
            else -> holder.itemView.setPadding(0, 0, 0, 0)
        }

        holder.useBtn.visibility = if (actionsVisible) View.VISIBLE else View.GONE
        holder.useBtn.setOnClickListener {
            articleListener?.onArticleClick(proto)
        }

        bindUser(holder, proto)

        bindStats(holder, proto)

        loadImages(holder, proto.goodsList, proto)

        val topics = proto.topics.split(",").filter { it.isNotEmpty() }
        hideTopicsView(holder, topics)
    }

    private fun bindUser(holder: ArticleViewHolder, proto: ArticleProto) {
        // An article without a uid is shown as the current user's own, with their avatar and nick
        // plus the publish time; if no current user was loaded, these views are left unchanged.
        if (proto.uid.isNullOrBlank()) {
            currentUser?.run {
                Glide.with(holder.itemView).load(avatarUrl).placeholder(R.drawable.default_user_icon).into(holder.avatarImg)
                holder.nickTv.text = nick
                holder.timeTv.visibility = View.VISIBLE
                holder.timeTv.text = proto.publishTime
            }
        } else {
            // Articles by other users show the author from the proto, with a null avatar or nick
            // replaced by an empty string, and hide the time.
            Glide.with(holder.itemView).load(proto.headurl ?: "").placeholder(R.drawable.default_user_icon).into(holder.avatarImg)
            holder.nickTv.text = proto.nick ?: ""
            holder.timeTv.visibility = View.GONE
        }
    }

    private fun bindStats(holder: ArticleViewHolder, proto: ArticleProto) {
        // With no goods, both the count and the summary are hidden; otherwise the count and the
        // price and salary ranges are shown, and a tap on the summary reports the article.
        if (proto.goodsCount == 0) {
            holder.goodsNumber.visibility = View.GONE
            holder.goodsTv.visibility = View.GONE
        } else {
            holder.goodsNumber.visibility = View.VISIBLE
            holder.goodsTv.visibility = View.VISIBLE
            holder.goodsNumber.text = proto.goodsCount.toString()
            holder.goodsTv.setSalarySpan(proto.priceRange, proto.salaryRange)
            holder.goodsTv.setOnClickListener {
                articleListener?.onGoodsClick(proto)
            }
        }
    }

    private fun hideTopicsView(holder: ArticleViewHolder, topics: List<String>) {
        holder.topicLayout.visibility = View.GONE
    }

    private fun loadImages(
        holder: ArticleViewHolder,
        goodsList: List<PlantGoods>,
        proto: ArticleProto
    ) {
        // Only goods with a non-blank imageUrl become pictures, so this list can be shorter than
        // goodsList.
        val imageUrls = goodsList.filter { goods -> !goods.imageUrl.isNullOrBlank() }
            .map { it.imageUrl!! }
            .toMutableList()

        // 4张图时在第3格插入空位
        if (imageUrls.size == 4) {
            // Example: [a, b, c, d] becomes [a, b, "", c, d]; the empty entry adds a bare spacer
            // view instead of a picture.
            imageUrls.add(2, String.empty())
        }

        // Visibility follows goodsList, so goods that all lack an image still leave the grid
        // shown, with no pictures in it.
        holder.imagesLayout.visibility = if (goodsList.isEmpty()) View.GONE else View.VISIBLE
        // Clearing first is needed because a recycled holder still holds the previous article's
        // pictures.
        holder.imagesLayout.removeAllViews()

        var itemIndex = 0
        for (imageUrl in imageUrls) {
            if (!imageUrl.isNullOrEmpty()) {
                val imageView = ImageView(holder.imagesLayout.context)
                // Each picture is a square one third of holder.imageSize, with 4 dp right and
                // bottom margins.
                holder.imagesLayout.addView(
                    imageView,
                    holder.imageSize / 3,
                    holder.imageSize / 3
                )
                val params = imageView.layoutParams
                (params as GridLayout.LayoutParams).setMargins(
                    0,
                    0,
                    imageMarginPx,
                    imageMarginPx
                )
                imageView.background = ContextCompat.getDrawable(
                    holder.imagesLayout.context,
                    R.drawable.pic_defaultgraph
                )
                Glide.with(holder.imagesLayout).load(imageUrl).transform(CenterCrop())
                    .placeholder(R.drawable.pic_defaultgraph).into(imageView)

                // The current value is copied because a lambda capturing itemIndex would see its
                // value after the loop. Spacers do not advance it, so in the example above a, b, c
                // and d report indexes 0 to 3.
                val index = itemIndex
                imageView.setOnClickListener {
                    articleListener?.onPicturesClick(index, proto.getArticleModel())
                }
                itemIndex += 1
            } else {
                holder.imagesLayout.addView(View(holder.imagesLayout.context))
            }
        }
    }
}
