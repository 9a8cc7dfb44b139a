/*
 * Renders a RecyclerView list of ArticleProto rows, each with a goods summary, description, status
 * seal, a video snapshot or an image grid, comma-separated labels and three counted action
 * buttons. Data comes in through setData (replace) or addData (append), and like
 * incrementCopyCount each calls notifyDataSetChanged so every visible row rebinds.
 * onBindViewHolder hands off to bindGoods, bindImages, bindLabels and updateButtonStates. Every
 * tap except the goods card goes to the single optional listener; the goods card navigates through
 * ARouter. Rows are recycled, so each bind resets visibility, child views, alpha and click
 * handlers.
 */
package com.cymerio.seeding.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.component.seeding.PlantGoods
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.smallAvatar
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.listener.OnClickLabelMaterialListener
import com.cymerio.seeding.ui.model.ArticleProto
import com.cymerio.seeding.ui.model.GoodsSumInfo
import com.cymerio.seeding.ui.view.setPrice
import com.cymerio.seeding.ui.view.setSalaryAndShareSpan
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MyMaterialAdapter : RecyclerView.Adapter<MyMaterialViewHolder>(){
    /**
     * Nullable and called with ?., so taps before setListener do nothing.
     */
    private var clickListener : OnClickLabelMaterialListener? = null
    /**
     * Pixel sizes are worked out once, from the application context, when the adapter is built.
     */
    private val labelPadding = dp2Px(RuntimeInfo.getAppContext(), 2f)
    private val imageMargin = dp2Px(RuntimeInfo.getAppContext(), 4f)
    private val labelTextColor = Color.parseColor("#C55E16")
    /**
     * Owned by the adapter, and setData and addData copy the caller's elements into it.
     */
    private val articles = mutableListOf<ArticleProto>()
    /**
     * Stays null until the first bindImages call, then is shared by all rows so grids can return
     * to the layout's own column count.
     */
    private var defaultColumnCount: Int? = null
    /**
     * Center-crops, then rounds the corners by 4dp; used for the goods image, the video snapshot
     * and the grid images.
     */
    private val imageTransform = MultiTransformation<Bitmap>(CenterCrop(), RoundedCornersTransformation(dp2Px(RuntimeInfo.getAppContext(), 4f), 0))

    override fun getItemCount(): Int {
        return articles.size
    }

    fun setData(articleList: List<ArticleProto>){
        this.articles.clear()
        this.articles.addAll(articleList)
        notifyDataSetChanged()
    }
    /**
     * Appends, but still rebinds every row, not just the new range.
     */
    fun addData(articleList: List<ArticleProto>){
        this.articles.addAll(articleList)
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyMaterialViewHolder {
        return MyMaterialViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_my_material,parent,false))
    }

    fun setListener(listener: OnClickLabelMaterialListener) {
        this.clickListener = listener
    }

    /**
     * Changes the given instance in place without looking it up in the list, then rebinds all
     * rows.
     */
    fun incrementCopyCount(article: ArticleProto) {
        article.copyCount += 1
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyMaterialViewHolder, position: Int) {
        val article = articles[position]

        bindGoods(holder, article.info)

        // A description of only whitespace hides the view, but updateButtonStates checks the
        // untrimmed text, so the copy button stays enabled.
        holder.descText.visibility = if (article.desc.trim().isNotEmpty()) View.VISIBLE else View.GONE
        holder.descText.text = article.desc
        // 长按文案可复制
        holder.descText.setOnLongClickListener {
            clickListener?.onCopyClick(article)
            true
        }
        //设置标识的显示
        val isViolation = article.status == 0
        // Only status 0 shows the seal; any other value hides it.
        holder.markImage.visibility = if (isViolation)  View.VISIBLE else View.GONE
        holder.markImage.setImageResource(R.drawable.pic_seal_jxsc)
        //设置图片和视频
        holder.imagesLayout.visibility = if  (article.videourl.isEmpty()) View.VISIBLE else View.GONE
        holder.videoLayout.visibility = if  (article.videourl.isNotEmpty()) View.VISIBLE else View.GONE
        if  (article.videourl.isNotEmpty()) {
            Glide.with(holder.itemView)
                .load(article.videoSnapshot)
                .placeholder(R.drawable.pic_defaultgraph2)
                .error(R.drawable.pic_defaultgraph2)
                .transform(imageTransform)
                .into(holder.videoSnapshot)
            holder.videoLayout.setOnClickListener {
                clickListener?.onDownloadClick(article)
            }
        }else{
            bindImages(holder, article.goodsList,article)
        }
        bindLabels(holder, article.label)
        updateButtonStates(holder, article)
        // The counts come from the article's ready-made text fields and are formatted into string
        // resources from the application context.
        holder.copyButton.text = RuntimeInfo.getAppContext().getString(R.string.format_copy_num, article.copyCountText)
        holder.saveButton.text = RuntimeInfo.getAppContext().getString(R.string.format_save_num, article.saveCountText)
        holder.forwardButton.text = RuntimeInfo.getAppContext().getString(R.string.format_forward_num, article.shareCountText)

        //文案按钮
        holder.copyButton.setOnClickListener {
            clickListener?.onCopyClick(article)
        }
        //下载
        holder.saveButton.setOnClickListener {
            // The save button calls onShareClick and the forward button calls onGoodsShareClick.
            clickListener?.onShareClick(article)
        }
        //转发
        holder.forwardButton.setOnClickListener{
            clickListener?.onGoodsShareClick(article,article.info)
        }
    }

    /**
     * Copy needs a non-empty description; save and forward need a video or at least one goods
     * entry. Disabled buttons drop to alpha 0.2, and enabled ones are set back to 1 because a
     * recycled holder keeps the last alpha.
     */
    private fun updateButtonStates(holder: MyMaterialViewHolder, proto: ArticleProto) {
        //文案背景状按钮态设置
        holder.copyButton.isEnabled = proto.desc.isNotEmpty()
        if (!holder.copyButton.isEnabled){
            holder.copyButton.alpha = 0.2f
        }else{
            holder.copyButton.alpha = 1f
        }
        //保存（分享）按钮状态态设置
        holder.saveButton.isEnabled = (proto.videourl.isNotEmpty() || proto.goodsList.isNotEmpty())
        //转发按钮状态态设置
        holder.forwardButton.isEnabled = (proto.videourl.isNotEmpty() || proto.goodsList.isNotEmpty())
        if (!holder.saveButton.isEnabled){
            holder.saveButton.alpha = 0.2f
        }else{
            holder.saveButton.alpha = 1f
        }
        if (!holder.forwardButton.isEnabled){
            holder.forwardButton.alpha = 0.2f
        }else{
            holder.forwardButton.alpha = 1f
        }
    }

    /**
     * Null info or null fields fall back to 0 for prices, award ranges and spuId. For example,
     * lowAward 5 and award 12 give the range 5..12, and a null info gives 0..0.
     */
    private fun bindGoods(holder: MyMaterialViewHolder, info: GoodsSumInfo?) {
        Glide.with(holder.goodsImage)
            .load(info?.spuinfo?.imageUrl)
            .transform(imageTransform)
            .placeholder(R.drawable.pic_defaultgraph2)
            .error(R.drawable.pic_defaultgraph2)
            .into(holder.goodsImage)
        holder.goodsName.text = info?.spuinfo?.name
        holder.goodsPrice.setPrice(info?.lowprice?:0, info?.highprice?:0)
        holder.goodsAward.setSalaryAndShareSpan(
            (info?.lowAward?:0)..(info?.award?:0),
            (info?.platformLowAward?:0)..(info?.platformHighAward?:0)
        )
        holder.goodsLayout.setOnClickListener {
            ARouter.getInstance()
                .build("/goods/details")
                .withInt("goodsId",info?.spuId?:0)
                .navigation()
        }
        // The publish button calls onItemRemoved and the share button calls onTagSelected, each
        // with the spuId, or 0 if it is null.
        holder.publishButton.setOnClickListener {
            clickListener?.onItemRemoved(info?.spuId?:0)
        }
        holder.shareButton.setOnClickListener {
            clickListener?.onTagSelected(info?.spuId?:0, info?.spuinfo?.name?: "")
        }
    }

    /**
     * Splits on commas, so "a,b" makes two label views and "a,,b" also makes an empty one between
     * them. Old children are removed first so a recycled row doesn't stack labels.
     */
    private fun bindLabels(holder: MyMaterialViewHolder, label: String) {
        if (label.isEmpty()) {
            holder.labelLayout.visibility = View.GONE
        } else {
            holder.labelLayout.visibility = View.VISIBLE
            val labels = mutableListOf<String>()
            if (label.isNotEmpty()) labels.addAll(label.split(","))
            holder.labelLayout.removeAllViews()
            labels.forEach {
                holder.labelLayout.addView(createLabelView(holder.itemView.context, it))
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private fun createLabelView(context: Context, labelText: String): TextView {
        val labelView = TextView(context)
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        labelView.setTextColor(labelTextColor)
        labelView.gravity = Gravity.START
        labelView.setSingleLine()
        labelView.setPadding(labelPadding, labelPadding, labelPadding, labelPadding)
        labelView.setBackgroundResource(R.drawable.shape_material_label_bg)
        labelView.text = labelText
        return labelView
    }

    private fun bindImages(holder: MyMaterialViewHolder, images: List<PlantGoods>,proto: ArticleProto) {
        // 清洗一下脏数据
        val imgList: MutableList<String> = images.filter { !it.imageUrl.isNullOrBlank() }.map { it.imageUrl!!.smallAvatar(200) }.toMutableList()
        // 如果图片只有4张，空出一张占位的
        if (imgList.size == 4) {
            // Four images become five entries with a blank in cell 2. Five entries fall into the
            // 3-column case, so the images show as two rows of two.
            imgList.add(2, String.empty())
        }
        with(holder.imagesLayout) {
            visibility = if (images.isEmpty()) View.GONE else View.VISIBLE
            removeAllViews()
            // Set once, by whichever row binds first.
            if (defaultColumnCount == null) {
                // A count the layout leaves undefined reads as 0 once the views are removed.
                defaultColumnCount = columnCount.takeIf { it > 0 } ?: GridLayout.UNDEFINED
            }
            // Other counts than these use the layout's own column count.
            if (imgList.size == 4) {
                columnCount = 2
            }
            else if (imgList.size in 5..6) {
                columnCount = 3
            } else {
                columnCount = defaultColumnCount!!
            }
            // Counts only real images, so the blank cell is skipped. In the four-image case the
            // image in cell 3 reports index 2.
            var tagIdx = 0
            for (i in imgList.indices) {
                val imgUrl = imgList[i]
                if (imgUrl.isNotEmpty()) {
                    val imageView = ImageView(context)
                    // Each cell is a square a quarter of holder.imageSize wide, with margins only
                    // on the right and bottom.
                    addView(imageView, holder.imageSize / 4, holder.imageSize / 4)
                    (imageView.layoutParams as GridLayout.LayoutParams).setMargins(0, 0, imageMargin, imageMargin)
                    imageView.background = ContextCompat.getDrawable(context, R.drawable.pic_defaultgraph)
                    Glide.with(this)
                        .load(imgUrl)
                        .transform(CenterCrop())
                        .error(R.drawable.pic_defaultgraph)
                        .transform(imageTransform)
                        .into(imageView)
                    // Copied into a val so each click handler keeps its own index.
                    val tagPosition = tagIdx
                    imageView.setOnClickListener {
                        clickListener?.onItemTagClick(tagPosition,proto)
                    }
                    tagIdx++
                } else {
                    // An empty entry becomes a bare View that fills a grid cell.
                    addView(View(context))
                }
            }
        }
    }
}
