/*
 * Pages through a list of goods pictures in a ViewPager, one zoomable PhotoView per item loaded
 * with Glide. setGoodsList replaces the list and removeGoods shrinks it, and each change rebuilds
 * every page, so the position and spuId captured in a page's listeners match the current list.
 * Taps and long presses go to the hosting context when it implements OnPictureActionListener; a
 * long press on the last page whose goods has no real spuId hands over the whole list instead of
 * one item.
 */
package com.cymerio.seeding.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.cymerio.component.seeding.PlantGoods
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.OnPictureActionListener

/**
 * 种草图片浏览适配器
 */
class PicturesAdapter(private val longPressEnabled: Boolean) : PagerAdapter() {

    private val goodsList = mutableListOf<PlantGoods>()

    fun setGoodsList(list : List<PlantGoods>) {
        goodsList.clear()
        goodsList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Pages are matched by their root view, because instantiateItem returns the inflated view
     * itself.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    /**
     * Returning POSITION_NONE makes the ViewPager destroy and re-create every page on
     * notifyDataSetChanged, which keeps the captured position and spuId current after a removal.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    override fun getCount(): Int = goodsList.size

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position : Int): Any {

        val contentView = LayoutInflater.from(container.context).inflate(R.layout.picture_preview_layout, container, false)

        val spuId = goodsList[position].spuId

        val img = contentView.findViewById<PhotoView>(R.id.preview_image)
        Glide.with(container.context).load(goodsList[position].imageUrl).placeholder(R.drawable.pic_defaultgraph2).into(img)

        img.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (v.context is OnPictureActionListener) {
                    val action = v.context as OnPictureActionListener
                    action.onPictureRemoved(spuId ?: "")
                }
            }
        })

        if (longPressEnabled) {
            img.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    if (v.context is OnPictureActionListener) {
                        // Example: with 3 goods, a long press on position 2 whose spuId is null,
                        // blank or "0" takes the first branch; any other page reports only its own
                        // spuId, with null sent as an empty string.
                        if (position +1 == count && isEmptySpuId(spuId)) {
                            val action = v.context as OnPictureActionListener
                            action.onPicturesSelected(joinSpuIds(), collectImageUrls())
                        } else {
                            val action = v.context as OnPictureActionListener
                            action.onPictureClicked(spuId ?: "")
                        }
                    }
                    return false
                }
            })
        }

        container.addView(contentView, 0)
        return contentView
    }

    /**
     * Goods without an imageUrl are skipped, so the result can be shorter than getCount() and its
     * indices need not match page positions.
     */
    private fun collectImageUrls() : List<String> {
        val urls = mutableListOf<String>()
        for (goods in goodsList) {
            goods.imageUrl?.let {
                urls.add(it)
            }
        }
        return urls
    }

    private fun isEmptySpuId(spuId: String?) : Boolean = spuId.isNullOrBlank() || spuId == "0"

    fun removeGoods(goods: PlantGoods) {
        goodsList.remove(goods)
        notifyDataSetChanged()
    }

    fun getGoodsAt(position : Int) : PlantGoods? {
        val count = count
        // Positions outside 0 until count give null instead of throwing.
        return if (position < 0 || count <= position) null else goodsList[position]
    }

    /**
     * For spuIds "11" and "22" this gives "11,22".
     */
    private fun joinSpuIds() : String = goodsList.map { it.spuId }.joinToString(separator = ",")

}
