/*
 * Shows an add button followed by picture URLs, each with a checkbox, and tracks which URLs are
 * checked, up to maxSelect. The selection lives in a set of URLs rather than in the views, so
 * recycled rows are re-checked from it on each bind. Every check change goes through one shared
 * listener, which reads the URL from the checkbox tag and reports the current selection to
 * OnClickMaterialListener.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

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
import com.cymerio.framework.context.dp2px
import com.cymerio.framework.toast.ToastUtil
import com.cymerio.qassistant.R

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MaterialPictureAdapter(private val maxSelect: Int) : RecyclerView.Adapter<MaterialViewHolder>() {

    val pics = mutableListOf<String>()

    // The first item is the add button
    override fun getItemCount(): Int {
        return pics.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaterialViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(2131427516, parent, false)
        val holder = MaterialViewHolder(v)
        holder.chkBtn.setOnCheckedChangeListener(checkListener)
        return holder
    }

    /**
     * Keyed by URL, so duplicate URLs share one check state; insertion order is kept, so
     * getSelectedList returns URLs in the order they were checked.
     */
    private val selected = mutableSetOf<String>()

    private val checkListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        buttonView.tag?.toString()?.let {
            if (isChecked) {
                // With maxSelect 3 and three URLs already selected, a fourth check is undone by
                // rejectCheck.
                if (selected.size < maxSelect) {
                    selected.add(it)
                } else {
                    rejectCheck(buttonView)
                }
            } else {
                selected.remove(it)
            }
            // This also runs after a rejected check and then reports the unchanged selection; a
            // checkbox without a tag is ignored.
            listener?.onSelectionChanged(getSelectedList())
        }
    }

    fun addPics(list: List<String>) {
        pics.addAll(list)
        notifyDataSetChanged()
    }

    fun setPics(pics: List<String>) {
        this.pics.clear()
        addPics(pics)
    }

    fun getSelectedList(): List<String> = selected.toList()

    /**
     * Center-crops, then rounds the corners by 4dp; the pixel size is computed once, when the
     * adapter is built.
     */
    val transformation = MultiTransformation<Bitmap>(
            CenterCrop(),
            RoundedCornersTransformation(dp2px(RuntimeInfo.getContext(), 4f), 0)
    )

    override fun onBindViewHolder(holder: MaterialViewHolder, position: Int) {
        if (position == 0) {
            Glide.with(holder.picImg).load(2131165537).transform(transformation).into(holder.picImg)
            holder.itemView.setOnClickListener {
                listener?.onAddClick()
            }
            holder.chkBtn.visibility = View.GONE
        } else {
            // The index is shifted by one because row 0 is the add button, so row 3 shows pics[2].
            val url = pics[position - 1]
            Glide.with(holder.picImg).load(url).transform(transformation).into(holder.picImg)
            holder.chkBtn.visibility = View.VISIBLE
            // Detaching the listener first stops the programmatic isChecked from firing with the
            // recycled row's old tag, which would add or remove the wrong URL.
            holder.chkBtn.setOnCheckedChangeListener(null)
            holder.chkBtn.isChecked = selected.contains(url)
            holder.chkBtn.tag = url
            holder.chkBtn.setOnCheckedChangeListener(checkListener)
            holder.itemView.setOnClickListener {
                // Toggling the checkbox goes through checkListener, so a row tap obeys the same
                // limit and reporting as a direct check.
                it.findViewById<CheckBox>(R.id.chkBtn).toggle()
            }
        }
    }

    // Unchecks the button without notifying and tells the user about the limit
    private fun rejectCheck(button: CompoundButton) {
        button.setOnCheckedChangeListener(null)
        button.isChecked = false
        button.setOnCheckedChangeListener(checkListener)
        ToastUtil.show("您最多只能选择${maxSelect}张图片")
    }

    private var listener: OnClickMaterialListener? = null
    fun setListener(listener: OnClickMaterialListener) {
        this.listener = listener
    }
}
