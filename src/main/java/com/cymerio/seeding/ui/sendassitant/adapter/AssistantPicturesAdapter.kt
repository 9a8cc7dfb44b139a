/*
 * Shows a grid of chosen goods pictures followed by one add cell, and reports taps to an
 * OnClickPictureListener. The list pics is the only state. setData, appendPics, the remove methods
 * and replaceGoodsBySpu change it and then call notifyDataSetChanged, so positions stay in line
 * with the list. View type 0 is a picture bound through bindPic, and view type 1 is the add cell,
 * whose tap reports index -1. Clicks read the listener only when tapped, so while it is null, taps
 * do nothing.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import com.cymerio.seeding.ui.sendassitant.model.spuId
import com.cymerio.seeding.ui.sendassitant.model.firstImage
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.seeding.R

class AssistantPicturesAdapter(val maxCount: Int = 8) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: OnClickPictureListener? = null
    val pics = mutableListOf<SeedingGoods>()

    /**
     * Example: maxCount 8 with 3 pictures gives 5 free slots.
     */
    val freeSlots: Int get() = maxCount - picCount

    val picCount: Int get() = pics.size

    /**
     * Returns a copy, so callers cannot change pics through it.
     */
    val data: List<SeedingGoods> get() = pics.toList()

    override fun getItemCount(): Int {
        // Adds one extra cell for the add button, capped at 8. With 3 pictures there are 4 cells.
        // With 8 or more pictures there are 8 cells, all of them pictures, and the add cell drops
        // out.
        return 8.coerceAtMost(pics.size + 1)
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // Only the cell just past the last picture falls here, and it becomes the add cell.
            position < pics.size -> 0
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Add cells need no binding, because their click handler is set once at creation.
        if (getItemViewType(position) == 0) {
            bindPic(holder as SeedingPic, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == 0 -> {
                SeedingPic(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_assistant_pic, parent, false)
                )
            }
            else -> {
                AddViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_assistant_pic_add, parent, false)
                ).apply {
                    itemView.setOnClickListener {
                        // -1 marks the add cell rather than a picture index.
                        listener?.onPictureIndexClick(-1)
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole list and goes through appendPics, so the view is refreshed once.
     */
    fun setData(pics: List<SeedingGoods>) {
        this.pics.clear()
        appendPics(pics)
    }

    fun appendPics(list: List<SeedingGoods>) {
        pics.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Collects each picture's firstImage in insertion order and drops duplicates, so two goods
     * sharing an image yield one URL.
     */
    val picUrls: List<String> get() {
        val result = linkedSetOf<String>()
        pics.forEach { result.add(it.firstImage) }
        return result.toList()
    }

    /**
     * pair.first is the SPU id and pair.second the new image URLs. If no goods has that spuId,
     * nothing changes. Otherwise the first match is kept as a template, goods whose spuExtra spuId
     * matches are removed, and one entry per URL is appended at the end. Example: SPU 5 with two
     * pictures and three URLs ends with three new SPU 5 entries at the end of the list.
     */
    fun replaceGoodsBySpu(pair: Pair<Int, List<String>>) {
        val firstGoods = pics.firstOrNull { pair.first == it.spuId }
        firstGoods?.let {
            removeGoodsBySpuId(pair.first)
            pics.filter { p -> p.spuExtra?.spuId == pair.first }.let { list ->
                if (list.isNotEmpty())
                    pics.removeAll(list)
            }
            // Each URL becomes the first constructor argument, and spuExtra, goodsName and
            // goodsImg are copied from the matched goods.
            val img = pair.second.map { imgUrl ->
                SeedingGoods(imgUrl, it.spuExtra, it.goodsName, it.goodsImg)
            }
            appendPics(img)
            notifyDataSetChanged()
        }
    }

    /**
     * 删除商品图片
     */
    fun removeGoods(picData: SeedingGoods) {
        // Removes only the first equal entry, and skips the refresh when nothing matched.
        if (pics.remove(picData)) {
            notifyDataSetChanged()
        }
    }

    /**
     * 删除spu商品所有图片
     */
    fun removeGoodsBySpuId(spuId: Int) {
        // Goods with a null spuExtra never match.
        pics.filter { it.spuExtra?.spuId == spuId }.let {
            if (it.isNotEmpty() && pics.removeAll(it)) {
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Loads the picture's localPath, centre-cropped. The click handlers capture this position and
     * data at bind time. The close button passes the goods itself to onPictureClick.
     */
    fun bindPic(pic: SeedingPic, position: Int) {
        val data = pics[position]
        Glide.with(pic.picImg)
            .load(data.localPath)
            .centerCrop()
            .into(pic.picImg)

        pic.itemView.setOnClickListener {
            listener?.onPictureIndexClick(position)
        }
        pic.closeBtn.setOnClickListener {
            listener?.onPictureClick(data)
        }
    }

    fun setListener(listener: OnClickPictureListener) {
        this.listener = listener
    }

}
