/*
 * Shows a list of SeedingGoods pictures followed by an add button in a RecyclerView, and lets
 * callers add, replace or remove pictures. Every method that changes the private list calls
 * notifyDataSetChanged, so all rows are rebound and the positions captured in click listeners stay
 * current. Picture rows report taps and close-button taps to an OnClickPictureListener, and the
 * add row reports -1.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cymerio.component.seeding.SeedingGoods

class AssistantPicturesAdapter(private val maxCount: Int = 8) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val pics = mutableListOf<SeedingGoods>()

    fun getPicCount() = pics.size

    /**
     * addPics does not cap the list: with maxCount 8 and 5 pictures this gives 3, and adding past
     * the limit makes it negative.
     */
    fun getRemainingCount() = maxCount - getPicCount()

    /**
     * Keys come back in first-seen order with duplicates dropped, so keys a, b, a give [a, b].
     */
    fun getDistinctKeys(): List<String> {
        val set = mutableSetOf<String>()
        pics.forEach {
            set.add(it.key)
        }
        return set.toList()
    }

    fun getPicList(): List<SeedingGoods> = pics.toList()

    fun addPics(list: List<SeedingGoods>) {
        pics.addAll(list)
        notifyDataSetChanged()
    }

    fun setPics(pics: List<SeedingGoods>) {
        this.pics.clear()
        addPics(pics)
    }

    private var pictureListener: OnClickPictureListener? = null
    fun setOnClickPictureListener(listener: OnClickPictureListener) {
        pictureListener = listener
    }

    // The pictures plus one trailing add button, never more than 8 items
    override fun getItemCount() = minOf(8, pics.size + 1)

    // 0 is a picture, 1 the add button
    override fun getItemViewType(position: Int): Int {
        // With 7 pictures, position 7 is the add button; with 8 or more, every visible row is a
        // picture and no add button shows.
        return if (position < pics.size) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only picture rows need binding, because the add row's click listener is fixed when it is
        // created.
        if (getItemViewType(position) == 0) {
            bindPic(holder as SeedingPic, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val v = LayoutInflater.from(parent.context).inflate(2131427517, parent, false)
            SeedingPic(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(2131427518, parent, false)
            val holder = AddViewHolder(v)
            holder.itemView.setOnClickListener {
                pictureListener?.onPicClick(-1)
            }
            holder
        }
    }


    // Replaces the pictures of the goods with spu id pair.first by the urls in pair.second
    fun replaceGoods(pair: Pair<Int, List<String>>) {
        // Nothing happens unless some picture has this spuId; the item found supplies spuExtra,
        // detail and source for the new entries.
        pics.firstOrNull {
            pair.first == it.spuId
        }?.let {
            removeBySpuId(pair.first)
            val list = pics.filter { picdata ->
                picdata.spuExtra.let { info -> info != null && pair.first == info.spuId }
            }
            if (list.isNotEmpty()) {
                pics.removeAll(list)
            }
            // New pictures are appended at the end, not at the old position: [A(5), B(7)] with (5,
            // [u1, u2]) becomes [B, u1, u2] when A's spuExtra also has id 5.
            val newList = pair.second.map { url ->
                SeedingGoods(url, it.spuExtra, it.detail, it.source)
            }
            addPics(newList)
            notifyDataSetChanged()
        }
    }

    fun removePic(picData: SeedingGoods) {
        if (pics.remove(picData)) {
            notifyDataSetChanged()
        }
    }

    fun removeBySpuId(spuId: Int) {
        // Items with a null spuExtra never match.
        val list = pics.filter { it.spuExtra?.spuId == spuId }
        if (list.isNotEmpty()) {
            if (pics.removeAll(list)) {
                notifyDataSetChanged()
            }
        }
    }


    fun bindPic(pic: SeedingPic, position: Int) {
        val picData = pics[position]
        Glide.with(pic.picImage).load(picData.url).b().into(pic.picImage)
        pic.itemView.setOnClickListener {
            pictureListener?.onPicClick(position)
        }
        pic.closeButton.setOnClickListener {
            pictureListener?.onPicChange(picData)
        }
    }
}
