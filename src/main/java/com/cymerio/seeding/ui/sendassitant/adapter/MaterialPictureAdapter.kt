/*
 * Shows an upload tile followed by material pictures, each with a checkbox, and keeps the set of
 * checked URLs. Position 0 is always the upload tile, so picture i sits at position i + 1. All
 * checking goes through one shared checkListener. It reads the URL from the checkbox tag, enforces
 * maxSelect and reports the full selection to OnClickMaterialListener. Selection is keyed by URL,
 * and setData does not clear it.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.seeding.R
import com.cymerio.widget.toast.ToastUtil
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MaterialPictureAdapter(val maxSelect: Int) : RecyclerView.Adapter<MaterialViewHolder>() {

    val pics = mutableListOf<String>()
    private var listener: OnClickMaterialListener? = null
    /**
     * This transformation is shared by every tile. It applies a centre crop, then 4dp rounded
     * corners, converted to pixels once when the adapter is built.
     */
    private val transformation = MultiTransformation<Bitmap>(
        CenterCrop(),
        RoundedCornersTransformation(dp2Px(RuntimeInfo.appContext, 4f), 0)
    )
    /**
     * The linked set keeps the order in which URLs were checked and ignores duplicates.
     * getSelectedData returns a copy in that order.
     */
    private val selectedPics = linkedSetOf<String>()

    override fun getItemCount(): Int {
        // One extra cell for the upload tile at position 0, so an empty list still shows it.
        return pics.size + 1
    }

    fun getSelectedData() = selectedPics.toList()

    fun setData(pics: List<String>) {
        this.pics.clear()
        appendPics(pics)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaterialViewHolder {
        return MaterialViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_assistant_material_picture, parent, false)
        ).apply {
            checkBox.setOnCheckedChangeListener(checkListener)
        }
    }

    fun appendPics(list: List<String>) {
        pics.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MaterialViewHolder, position: Int) {
        if (position == 0) {
            Glide.with(holder.picImage)
                .load(R.drawable.layer_upload_pic)
                .transform(transformation)
                .into(holder.picImage)

            holder.itemView.setOnClickListener {
                listener?.onUploadClick()
            }

            holder.checkBox.visibility = View.GONE
        } else {
            val url = pics[position - 1]
            Glide.with(holder.picImage)
                .load(url)
                .transform(transformation)
                .into(holder.picImage)
            holder.checkBox.visibility = View.VISIBLE
            // Detaching the listener before setting isChecked means restoring a recycled row's
            // state neither changes selectedPics nor fires onSelectionChanged.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.isChecked = selectedPics.contains(url)
            // The tag is how checkListener learns which URL a checkbox belongs to.
            holder.checkBox.tag = url
            holder.checkBox.setOnCheckedChangeListener(checkListener)
            holder.itemView.setOnClickListener {
                val view = it.findViewById<CheckBox>(R.id.chkBtn)
                // Tapping anywhere on the row toggles the checkbox, which goes through
                // checkListener like a direct tap.
                view.toggle()
            }
        }
    }

    /**
     * Initialised during construction, before any view holder is created. A null tag is ignored.
     * Example with maxSelect 3 and three URLs checked: checking a fourth calls showLimitReached,
     * which unchecks it, and the set stays at three. onSelectionChanged still fires afterwards
     * with the unchanged list.
     */
    private val checkListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        val url = button.tag?.toString()
        if (null != url) {
            if (isChecked) {
                // When size already equals maxSelect, there is no room left.
                if (selectedPics.size >= maxSelect) {
                    showLimitReached(button)
                } else {
                    selectedPics.add(url)
                }
            } else {
                selectedPics.remove(url)
            }
            listener?.onSelectionChanged(getSelectedData())
        }
    }

    /**
     * Unchecks the box without re-entering checkListener, puts the listener back, then shows a
     * toast naming the limit.
     */
    fun showLimitReached(button: CompoundButton) {
        button.setOnCheckedChangeListener(null)
        button.isChecked = false
        button.setOnCheckedChangeListener(checkListener)
        ToastUtil.show("您最多只能选择${maxSelect}张图片")
    }

    fun setListener(listener: OnClickMaterialListener) {
        this.listener = listener
    }

}
