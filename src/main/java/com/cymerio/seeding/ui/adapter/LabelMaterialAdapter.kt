/*
 * Shows a list of material posts, each with a description, either a video snapshot or a grid of
 * goods images, a row of label and source tags, and copy, save and forward buttons, followed by
 * one blank footer row. setData and appendData fill zcModels. RecyclerView then calls
 * onCreateViewHolder and onBindViewHolder, and binding hands work to loadImages, bindSourceLabels
 * and updateActionButtons. Every tap and long press is passed to the listener given to
 * setListener; the adapter only renders. The first image grid bound fixes defaultColumnCount,
 * which later rows fall back to.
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
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.seeding.PlantGoods
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.lang.smallAvatar
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.listener.OnClickLabelMaterialListener
import com.cymerio.seeding.ui.model.ArticleProto
import com.cymerio.seeding.ui.model.ZcModel
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class LabelMaterialAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The footer row is not stored here; it is the extra position that getItemCount reports.
     */
    private var zcModels = mutableListOf<ZcModel>()
    private var listener: OnClickLabelMaterialListener? = null
    /**
     * Column count read from the first grid bound, kept so rows that change columnCount can
     * restore it; null until loadImages first runs.
     */
    private var defaultColumnCount: Int? = null

    private val smallPadding = dp2Px(RuntimeInfo.sAppContext, 2f)
    private val largePadding = dp2Px(RuntimeInfo.sAppContext, 4f)
    private val sourceTextColor = Color.parseColor("#64A8EA")
    private val labelTextColor = Color.parseColor("#C55E16")
    /**
     * Shared by every Glide request: crop to fill, then round the corners by 4dp.
     */
    private val cornerTransform = MultiTransformation<Bitmap>(
        CenterCrop(),
        RoundedCornersTransformation(dp2Px(RuntimeInfo.sAppContext, 4f), 0)
    )

    override fun getItemCount(): Int {
        // One extra slot for the footer, so an empty list still has one row.
        return zcModels.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only the position equal to the list size, which is the last one, is the footer; with 3
        // models, positions 0 to 2 are items and 3 is the footer.
        return when (zcModels.size) {
            position -> VIEW_TYPE_EMPTY
            else -> VIEW_TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_ITEM -> {
                val holderItem = holder as LabelMaterialViewHolder
                val zc = zcModels[position]
                //描述
                holderItem.descView.visibility =
                    if (zc.article.desc.trim().isNotEmpty()) VISIBLE else GONE
                // The visibility check above trims the text, so a description of only spaces is
                // hidden, yet its text is still set.
                holderItem.descView.text = zc.article.desc
                //长按，拷贝描述内容
                holderItem.descView.setOnLongClickListener {
                    listener?.onCopyClick(zc.article)
                    true
                }
                // Shown only when the article's uid equals the logged-in uid turned into a string.
                holderItem.markIcon.visibility =
                    if (zc.article.uid == LoginUtil.getUid().toString()) VISIBLE else GONE
                //照片
                holderItem.imagesLayout.visibility = if (zc.article.videourl.isEmpty()) VISIBLE else GONE
                // Video and images exclude each other: a non-empty videourl shows the snapshot and
                // skips loadImages, which otherwise sets imagesLayout visibility again from
                // goodsList.
                holderItem.videoLayout.visibility = if (zc.article.videourl.isNotEmpty()) VISIBLE else GONE
                if (zc.article.videourl.isNotEmpty()) {
                    val videoSnapshot = zc.article.videoSnapshot
                    Glide.with(holder.itemView)
                        .load(videoSnapshot)
                        .placeholder(R.drawable.pic_defaultgraph2)
                        .error(R.drawable.pic_defaultgraph2)
                        .transform(cornerTransform)
                        .into(holderItem.videoSnapshot)
                    // Tapping the video area asks the listener for a download, not playback.
                    holderItem.videoLayout.setOnClickListener {
                        listener?.onDownloadClick(zc.article)
                    }
                } else {
                    loadImages(holderItem, zc.article.goodsList, zc.article)
                }
                //样式，来源，标签
                bindSourceLabels(holderItem, zc.article.label, zc.profile.nick)
                //按钮
                updateActionButtons(holderItem, zc.article)
                holderItem.copyButton.text =
                    RuntimeInfo.sAppContext.getString(R.string.format_copy_num, zc.article.copyCountText)
                holderItem.saveButton.text =
                    RuntimeInfo.sAppContext.getString(R.string.format_save_num, zc.article.saveCountText)
                holderItem.forwardButton.text =
                    RuntimeInfo.sAppContext.getString(R.string.format_forward_num, zc.article.shareCountText)
                holderItem.copyButton.setOnClickListener {
                    listener?.onCopyClick(zc.article)
                }
                // Save calls onShareClick, and forward calls onGoodsShareClick with null as its
                // second argument.
                holderItem.saveButton.setOnClickListener {
                    listener?.onShareClick(zc.article)
                }
                holderItem.forwardButton.setOnClickListener {
                    listener?.onGoodsShareClick(zc.article, null)
                }
            }
            // The footer has nothing to bind.
            VIEW_TYPE_EMPTY -> Unit
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than an item gets the transparent spacer layout.
        return when (viewType) {
            VIEW_TYPE_ITEM -> {
                LabelMaterialViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_list_item_material, parent, false)
                )
            }
            else -> BottomEmptySpace(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_transparent_space_10,
                    parent, false
                )
            )
        }
    }

    fun setData(zcModelList: List<ZcModel>) {
        // Replaces the whole list and redraws every row.
        zcModels.clear()
        zcModels.addAll(zcModelList)
        notifyDataSetChanged()
    }

    fun appendData(zcModelList: List<ZcModel>) {
        // Adds to the end but still redraws all rows, not only the new range.
        zcModels.addAll(zcModelList)
        notifyDataSetChanged()
    }

    fun setListener(listener: OnClickLabelMaterialListener) {
        this.listener = listener
    }

    fun incrementCopyCount(article: ArticleProto) {
        // Changes the passed object in place, so only a row whose model holds that same instance
        // changes; then every row is bound again.
        article.copyCount++
        notifyDataSetChanged()
    }

    private fun updateActionButtons(
        holder: LabelMaterialViewHolder,
        proto: ArticleProto
    ) {
        //是否许拷贝
        val enableCopy = proto.desc.isNotEmpty()
        // Copy needs a non-empty description; this check is not trimmed, so a description of only
        // spaces keeps copy enabled while its text is hidden.
        holder.copyButton.isEnabled = enableCopy
        holder.copyButton.alpha = if (!holder.copyButton.isEnabled) 0.2f else 1f
        //设置否有内容
        val hasContent = proto.videourl.isNotEmpty() || proto.goodsList.isNotEmpty()
        // Save and forward need a video or at least one goods entry; disabled buttons are drawn at
        // 20% opacity.
        holder.saveButton.isEnabled = hasContent
        holder.forwardButton.isEnabled = hasContent
        holder.saveButton.alpha = if (!holder.saveButton.isEnabled) 0.2f else 1f
        holder.forwardButton.alpha = if (!holder.forwardButton.isEnabled) 0.2f else 1f
    }

    private fun bindSourceLabels(
        holder: LabelMaterialViewHolder,
        labelStr: String,
        sourceStr: String
    ) {
        // labels & source
        val visible = labelStr.isNotEmpty() || sourceStr.isNotEmpty()
        // Hidden only when both the label string and the nick are empty.
        holder.labelLayout.visibility = if (visible) VISIBLE else GONE
        if (!visible) {
            return
        }
        val labels = mutableListOf<String>()
        if (labelStr.isNotEmpty()) {
            // Split on commas, so ",," yields an empty tag.
            labels.addAll(labelStr.split(","))
        }
        val sourceHint = RuntimeInfo.sAppContext.getString(R.string.format_material_source, sourceStr)
        // The source hint is always added last, even when sourceStr is empty and only labels
        // exist.
        labels.add(sourceHint)

        holder.labelLayout.removeAllViews()
        // Only the source hint is present, so it gets one source-styled tag.
        if (labels.size == 1) {
            holder.labelLayout.addView(
                createTagView(
                    holder.itemView.context,
                    labels.last(), true
                )
            )
        }
        if (labels.size > 1) {
            labels.forEach {
                // Compares by text, so a label equal to the source hint also gets source style;
                // "new,hot" gives two label tags and then the hint in source style.
                if (it == labels.last()) {
                    holder.labelLayout.addView(
                        createTagView(
                            holder.itemView.context,
                            it, true
                        )
                    )
                } else {
                    holder.labelLayout.addView(
                        createTagView(
                            holder.itemView.context,
                            it, false
                        )
                    )
                }
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private fun createTagView(context: Context, label: String, isSource: Boolean): TextView {
        // A new view is built for each tag; bindSourceLabels clears the layout first, so tags do
        // not pile up when a row is bound again.
        val textView = TextView(context)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        textView.setTextColor(if (isSource) sourceTextColor else labelTextColor)
        textView.gravity = Gravity.START
        textView.setSingleLine()
        textView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding)
        textView.setBackgroundResource(if (isSource) R.drawable.shape_material_source_bg else R.drawable.shape_material_label_bg)
        textView.text = label
        return textView
    }

    private fun loadImages(
        itemHolder: LabelMaterialViewHolder,
        goodsList: List<PlantGoods>,
        proto: ArticleProto
    ) {
        // Blank or null URLs are dropped before counting, so the column rule and the click indices
        // use only usable images.
        val images = goodsList.filter {
            !it.imageUrl.isNullOrBlank()
        }.map {
            it.imageUrl!!.smallAvatar(200)
        }

        val imageLayout = itemHolder.imagesLayout
        // Visibility follows goodsList, not images, so goods whose URLs are all blank leave an
        // empty grid showing.
        imageLayout.visibility = if (goodsList.isEmpty()) GONE else VISIBLE
        imageLayout.removeAllViews()
        // Read once per adapter, after removeAllViews; later rows reuse it to restore the column
        // count.
        if (defaultColumnCount == null) {
            // A count the layout leaves undefined reads as 0 once the views are removed.
            defaultColumnCount = imageLayout.columnCount.takeIf { it > 0 } ?: GridLayout.UNDEFINED
        }

        // Four images form a 2×2 grid, five or six images use three columns, and other counts
        // use the layout's own column count.
        if (images.size == 4) {
            // 4 images give 2 columns in 2 rows, 6 give 3 columns in 2 rows, and 3 or 7 use the
            // stored default.
            imageLayout.columnCount = 2
        }
        else if (images.size in 5..6) {
            imageLayout.columnCount = 3
        } else {
            imageLayout.columnCount = defaultColumnCount!!
        }

        // only image views are counted, so the index matches the shown images
        var index = 0
        images.forEach { image ->
            if (image.isNotEmpty()) {
                val imageView = ImageView(imageLayout.context)
                // Each cell is a quarter of the holder's imageSize; on a 1080px-wide screen that
                // is 1080*4/5 = 864, so cells are 216px squares.
                imageLayout.addView(
                    imageView,
                    itemHolder.imageSize / 4,
                    itemHolder.imageSize / 4
                )
                (imageView.layoutParams as GridLayout.LayoutParams).apply {
                    // Right and bottom margins of 4dp space the cells apart.
                    setMargins(0, 0, largePadding, largePadding)
                }
                // The background shows a default picture until Glide draws the image over it.
                imageView.background =
                    ContextCompat.getDrawable(imageLayout.context, R.drawable.pic_defaultgraph)
                Glide.with(imageLayout)
                    .load(image)
                    .transform(CenterCrop())
                    .error(R.drawable.pic_defaultgraph)
                    .transform(cornerTransform)
                    .into(imageView)
                // Copied into a val so each click listener keeps its own index, not the counter's
                // final value.
                val position = index
                imageView.setOnClickListener {
                    listener?.onItemTagClick(position, proto)
                }
                index++
            } else {
                // An empty string gets a plain placeholder View and does not advance index.
                imageLayout.addView(View(imageLayout.context))
            }
        }
    }

    companion object {
        /**
         * These values tell item rows apart from the footer in getItemViewType and
         * onCreateViewHolder.
         */
        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_EMPTY = 1
    }
}
