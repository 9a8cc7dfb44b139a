/*
 * Shows a list of ArticleDetail rows, each with a description, an optional author nickname, a grid
 * of goods thumbnails and a product card. The public materials list feeds every bind.
 * onBindViewHolder fills each row through bindAuthor, loadImages and bindArticle, whose click
 * handlers forward to the one listener from setListener, so taps do nothing until it is set.
 */
package com.cymerio.qassistant.ui.material.adapter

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
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dpToPx
import com.cymerio.framework.lang.empty
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.material.model.ArticleDetail
import com.cymerio.qassistant.ui.moments.model.Author
import com.cymerio.qassistant.ui.sendassitant.view.setGoodsPrice
import com.cymerio.qassistant.ui.sendassitant.view.setSalaryIncome
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MaterialAdapter : RecyclerView.Adapter<MaterialViewHolder>() {
    /**
     * Read by getItemCount and onBindViewHolder; code that edits it directly must call a notify
     * method itself, as the helpers below do.
     */
    var materials: MutableList<ArticleDetail> = ArrayList<ArticleDetail>()
    private var listener: OnClickMaterialListener? = null
    /**
     * Pixel sizes and the rounded-corner transformation are computed once per adapter and reused
     * for every row.
     */
    private val imageMargin = RuntimeInfo.context.dpToPx(2f)
    private val imageSize = RuntimeInfo.context.dpToPx(60f)
    private val imageTransformation = MultiTransformation(CenterCrop(), RoundedCornersTransformation(RuntimeInfo.context.dpToPx(4.5f), 0))

    fun setListener(listener: OnClickMaterialListener) {
        this.listener = listener
    }

    fun clearMaterials() {
        materials.clear()
        notifyDataSetChanged()
    }

    fun appendMaterials(materialList: List<ArticleDetail>) {
        materials.addAll(materialList)
        notifyDataSetChanged()
    }

    fun prependMaterials(materialList: List<ArticleDetail>) {
        // notifyDataSetChanged rebinds every row, which also covers the position shift that
        // prepending causes.
        materials.addAll(0, materialList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = materials.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaterialViewHolder {
        val layout = LayoutInflater.from(RuntimeInfo.context).inflate(
            R.layout.layout_material_item, parent, false
        )
        return MaterialViewHolder(layout)
    }

    fun loadImages(holder: MaterialViewHolder, detail: ArticleDetail) {
        val goodsArray = detail.content?.goods
        // With null or empty goods the grid is hidden and no cells are built.
        if (goodsArray.isNullOrEmpty()) {
            holder.imagesLayout.visibility = View.GONE
            return
        }

        // Goods with a null or blank URL are dropped, so the grid can have fewer cells than
        // goodsArray has entries.
        val imgList = goodsArray.filter { !it.imageUrl.isNullOrBlank() }.map { it.imageUrl!! }.toMutableList()
        // four images get an empty placeholder cell at index 2
        if (imgList.size == 4) {
            // For example [a, b, c, d] becomes [a, b, empty, c, d]; the loop below turns the empty
            // entry into a blank cell.
            imgList.add(2, String.empty())
        }

        val layout = holder.imagesLayout
        layout.visibility = if (goodsArray.isEmpty()) View.GONE else View.VISIBLE

        // Holders are recycled, so cells left from the row this holder showed before must go
        // before new ones are added.
        layout.removeAllViews()
        // counts only real images, so placeholder cells do not shift the clicked index
        var imageIndex = 0
        imgList.forEach { url ->
            if (url.isNotEmpty()) {
                val img = ImageView(layout.context)
                layout.addView(img, imageSize, imageSize)

                (img.layoutParams as GridLayout.LayoutParams).setMargins(
                    0,
                    0,
                    imageMargin,
                    imageMargin
                )

                // The bordered placeholder sits behind the image while Glide loads it or after a
                // failed load.
                img.background = ContextCompat.getDrawable(layout.context, R.drawable.default_placeholder_with_border)

                // Requests are tied to the grid view and use CenterCrop only, without the rounded
                // corners of the goods image.
                Glide.with(layout)
                    .load(url)
                    .transform(CenterCrop())
                    .placeholder(R.drawable.default_placeholder_with_border)
                    .error(R.drawable.default_placeholder_with_border)
                    .into(img)

                // The copy keeps this image's own number; with [a, b, empty, c, d] tapping d
                // reports index 3.
                val index = imageIndex
                img.setOnClickListener {
                    listener?.onImageClick(index, detail)
                }
                imageIndex++
            } else {
                // A plain View fills one grid slot and shows nothing.
                layout.addView(View(layout.context))
            }
        }
    }

    override fun onBindViewHolder(holder: MaterialViewHolder, position: Int) {
        // Handlers are set again on each bind so a recycled holder reports only its current
        // article.
        val detail = materials[position]
        holder.contentText.text = detail.desc
        // The save button reports onItemClick; onSaveClick comes from the goods card in
        // bindArticle.
        holder.saveButton.setOnClickListener {
            listener?.onItemClick(detail)
        }
        bindAuthor(holder, detail.author)
        loadImages(holder, detail)
        bindArticle(holder, detail)
    }

    fun bindAuthor(holder: MaterialViewHolder, author: Author?) {
        if (author == null) {
            holder.userNick.visibility = View.GONE
        } else {
            holder.userNick.visibility = View.VISIBLE
            holder.userNick.text = author.nick
            holder.userNick.setOnClickListener {
                listener?.onAuthorClick(author)
            }
        }
    }

    fun bindArticle(holder: MaterialViewHolder, detail: ArticleDetail) {
        // The card shows only the first image and first name, cropped and rounded by
        // imageTransformation.
        Glide.with(holder.goodsImage)
            .load(detail.firstImageUrl)
            .error(R.drawable.default_placeholder_with_border)
            .placeholder(R.drawable.default_placeholder_with_border)
            .transform(imageTransformation)
            .into(holder.goodsImage)

        holder.goodsName.text = detail.firstSpuName
        holder.incomeText.setSalaryIncome(detail.salaryRange)
        holder.priceRange.setGoodsPrice(detail.priceRange)

        holder.goodsContent.setOnClickListener { listener?.onSaveClick(detail) }
    }

}
