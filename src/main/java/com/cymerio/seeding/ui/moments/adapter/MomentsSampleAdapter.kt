/*
 * Shows a RecyclerView list of samples, each row a description over a grid of product images
 * loaded through Glide. setData and appendData both redraw the whole list. onBindViewHolder fills
 * the text and calls loadImages, which rebuilds the grid. Image taps go to the listener from
 * setSampleListener, which is read at tap time, so it can be set after rows are bound.
 */
package com.cymerio.seeding.ui.moments.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.moments.model.SampleModel

class MomentsSampleAdapter : RecyclerView.Adapter<MomentsSampleHolder>() {

    private val models = mutableListOf<SampleModel>()
    /**
     * Computed once per adapter and used as the right and bottom gap of every image.
     */
    private val imageMargin: Int =
        dp2Px(RuntimeInfo.getAppContext(), 4f)
    private var sampleListener: OnClickSampleListener? = null

    /**
     * Returns null instead of throwing for any position outside the current list.
     */
    fun getItem(position: Int): SampleModel? =
        if (position in 0 until itemCount) models[position] else null

    override fun getItemCount() = models.size

    /**
     * Replaces the contents by emptying the list and reusing appendData, so only one change
     * notification is sent.
     */
    fun setData(list: List<SampleModel>) {
        models.clear()
        appendData(list)
    }

    fun appendData(list: List<SampleModel>) {
        models.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MomentsSampleHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_moments_sample, parent, false)
        return MomentsSampleHolder(view)
    }

    fun setSampleListener(listener: OnClickSampleListener) {
        sampleListener = listener
    }

    override fun onBindViewHolder(holder: MomentsSampleHolder, position: Int) {
        val model = models[position]
        holder.descText.text = model.desc
        holder.descText.tag = position
        loadImages(holder, model)
    }

    fun loadImages(holder: MomentsSampleHolder, model: SampleModel) {

        // Blank or null URLs are dropped first, so the index given to the listener counts only
        // shown images: with goodsList of three where the second URL is blank, tapping the second
        // image reports index 1.
        val pics = model.goodsList.filter { !it.imageUrl.isNullOrBlank() }
        val urls = pics.map { it.imageUrl!! }

        holder.imagesLayout.apply {
            // Holders are recycled, so images left from a previous row must be cleared before new
            // ones are added.
            removeAllViews()
            // Five or more images use three columns of 75dp, for example; one to four images use
            // two columns.
            columnCount = if (urls.size > 4) 3 else 2
            // Fewer images are shown larger
            val size = when (urls.size) {
                1, 2 -> dp2Px(RuntimeInfo.getAppContext(), 145f)
                3, 4 -> dp2Px(RuntimeInfo.getAppContext(), 112f)
                else -> dp2Px(RuntimeInfo.getAppContext(), 75f)
            }
            urls.forEachIndexed { index, url ->
                val imageView = ImageView(context)
                // addView gives the image GridLayout.LayoutParams of the given size, and the cast
                // below depends on that.
                addView(imageView, size, size)
                (imageView.layoutParams as GridLayout.LayoutParams).setMargins(
                    0,
                    0,
                    imageMargin,
                    imageMargin
                )
                Glide.with(this)
                    .load(url)
                    .transform(CenterCrop())
                    .placeholder(R.drawable.pic_defaultgraph)
                    .into(imageView)
                imageView.setOnClickListener {
                    sampleListener?.onSampleClick(model, index)
                }
            }
        }
    }
}
