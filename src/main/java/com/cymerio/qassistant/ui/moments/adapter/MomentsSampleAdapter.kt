/*
 * Shows samples in a RecyclerView, each row holding a description and a grid of images loaded with
 * Glide. setSampleModels and addSampleModels feed the list and redraw all rows. onBindViewHolder
 * rebuilds a reused holder's grid, and image taps reach the listener from setListener.
 */
package com.cymerio.qassistant.ui.moments.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2px
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.moments.model.SampleModel

class MomentsSampleAdapter : RecyclerView.Adapter<MomentsSampleHolder>() {
    /**
     * Right and bottom gap between grid images, converted from 4dp once when the adapter is
     * created.
     */
    private val spacing = RuntimeInfo.getContext().dp2px(4f)
    private var listener: OnClickSampleListener? = null
    private var sampleModels = mutableListOf<SampleModel>()
    override fun getItemCount(): Int = sampleModels.size

    @SuppressLint("NotifyDataSetChanged")
    fun setSampleModels(list: List<SampleModel>) {
        // Clearing first and reusing addSampleModels replaces the list with a single full refresh.
        sampleModels.clear()
        addSampleModels(list)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addSampleModels(list: List<SampleModel>) {
        sampleModels.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MomentsSampleHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_moments_sample_item, parent, false)
        return MomentsSampleHolder(view)
    }

    fun setListener(listener: OnClickSampleListener) {
        this.listener = listener
    }

    fun getModel(index: Int): SampleModel? {
        // Gives null instead of throwing, for example for index 3 when there are 3 samples.
        if (index < 0 || index >= itemCount) {
            return null
        }
        return sampleModels[index]
    }

    override fun onBindViewHolder(holder: MomentsSampleHolder, position: Int) {
        val model = sampleModels[position]
        holder.descText.text = model.desc
        holder.descText.tag = position
        loadImages(holder, model)
    }

    private fun loadImages(holder: MomentsSampleHolder, model: SampleModel) {
        // Goods without a usable URL are dropped, so the index sent to the listener counts only
        // shown images, not entries in goodsList.
        val images = model.goodsList.filter { !it.imageUrl.isNullOrBlank() }.map { it.imageUrl!! }
        val imageLayout = holder.imagesLayout
        // Holders are reused, so views from an earlier binding must be cleared before the new
        // images are added.
        imageLayout.removeAllViews()
        // Five or more images get 3 columns of 75dp cells, so 6 images make two rows of three; up
        // to four use 2 columns.
        imageLayout.columnCount = if (images.size > 4) 3 else 2
        // Fewer images are shown larger
        val size = when (images.size) {
            1, 2 -> RuntimeInfo.getContext().dp2px(145f)
            3, 4 -> RuntimeInfo.getContext().dp2px(112f)
            else -> RuntimeInfo.getContext().dp2px(75f)
        }

        images.forEachIndexed { index, url: String ->
            val imageView = ImageView(imageLayout.context)
            imageLayout.addView(imageView, size, size)
            val layoutParams = imageView.layoutParams as GridLayout.LayoutParams
            layoutParams.setMargins(0, 0, spacing, spacing)
            Glide.with(imageLayout).load(url).transform(CenterCrop()).placeholder(R.drawable.ic_place_holder).into(imageView)
            imageView.setOnClickListener {
                listener?.onSampleClick(model, index)
            }
        }
    }
}
