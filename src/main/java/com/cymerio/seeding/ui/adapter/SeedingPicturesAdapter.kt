/*
 * Backs a picture grid: held pictures show as thumbnails, followed by one add slot while the grid
 * has fewer than eight items. Callers change the list through setData, addPics and removePic, each
 * of which rebinds everything, and read it back through data and the counts. Clicks go to the
 * registered listener: a thumbnail reports its position, its close button reports its picture, and
 * the add slot reports -1.
 */
package com.cymerio.seeding.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.seeding.R

/**
 * maxCount only feeds remainingCount; with the default 8 and 3 pictures held, remainingCount is 5.
 */
class SeedingPicturesAdapter(
        private val maxCount: Int = 8
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: OnClickPictureListener? = null

    private val pics: MutableList<SeedingGoods> = mutableListOf()

    /**
     * Returns a copy, so callers cannot change the adapter's list without going through its
     * methods.
     */
    val data: List<SeedingGoods>
        get() = pics.toList()
    val picCount
        get() = pics.size
    val remainingCount
        get() = maxCount - picCount

    // Pictures plus one trailing "add" slot, never more than 8 items
    override fun getItemCount(): Int = 8.coerceAtMost(pics.size + 1)

    /**
     * With 3 pictures, positions 0 to 2 are type 0 (picture) and position 3 is type 1 (add slot);
     * with 8 pictures the count stops at 8, so every row is a picture and no add slot appears.
     */
    override fun getItemViewType(position: Int): Int = if (position < pics.size) 0 else 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The add slot needs no binding, because its click handler is set once when it is created.
        when (getItemViewType(position)) {
            0 -> bindPic(holder as SeedingPic, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_seeding_pic, parent, false)
            SeedingPic(view)
        }
        else -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_seeding_add, parent, false)
            AddViewHolder(view).apply {
                itemView.setOnClickListener { listener?.onClickPicture(-1) }
            }
        }
    }

    fun setData(pics: List<SeedingGoods>) {
        // Replaces any pictures already held with the given list.
        this.pics.clear()
        this.pics.addAll(pics)
        notifyDataSetChanged()
    }

    fun addPics(list: List<SeedingGoods>) {
        this.pics.addAll(list)
        notifyDataSetChanged()
    }

    fun removePic(picData: SeedingGoods) {
        // Removes the first equal entry, and redraws only when a match was found.
        if (pics.remove(picData)) {
            notifyDataSetChanged()
        }
    }

    private fun bindPic(pic: SeedingPic, position: Int) {
        val goods = pics[position]
        Glide.with(pic.picImage).load(goods.localPath).centerCrop().into(pic.picImage)
        // The position is captured at bind time; every data change calls notifyDataSetChanged,
        // which rebinds rows so the captured value follows the current list.
        pic.itemView.setOnClickListener { listener?.onClickPicture(position) }
        pic.closeButton.setOnClickListener { listener?.onRemovePicture(goods) }
    }

    fun setListener(listener: OnClickPictureListener) {
        this.listener = listener
    }
}
