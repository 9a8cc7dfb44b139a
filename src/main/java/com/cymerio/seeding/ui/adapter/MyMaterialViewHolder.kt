/*
 * Holds one row's views, found by id once when the holder is created, so the adapter can bind each
 * row without looking them up again. imageSize is computed lazily from the screen width and cached
 * per holder.
 */
package com.cymerio.seeding.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.seeding.R

class MyMaterialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * 0 means not yet computed, so the first read (or any read after setting 0) stores four fifths
     * of the screen width. A 1080px screen gives 864, so each grid image is 216px.
     */
    var imageSize: Int = 0
        get() {
            if (field == 0) field = ScreenUtils.getScreenWidth() * 4 / 5
            return field
        }
    val descText  = itemView.findViewById<TextView>(R.id.tvMaterialDesc)
    val imagesLayout = itemView.findViewById<GridLayout>(R.id.imagesLayout)
    val videoLayout = itemView.findViewById<RelativeLayout>(R.id.rlMaterialVideo)
    val videoSnapshot = itemView.findViewById<ImageView>(R.id.ivVideoSnapshot)
    val labelLayout = itemView.findViewById<FlexboxLayout>(R.id.flexMaterialLabel)
    val markImage = itemView.findViewById<ImageView>(R.id.ivMark)
    //文案
    val copyButton = itemView.findViewById<TextView>(R.id.btnCopy)
    //保存
    val saveButton = itemView.findViewById<TextView>(R.id.btnSave)
    //转发
    val forwardButton = itemView.findViewById<TextView>(R.id.btnForward)
    //商品
    val goodsLayout = itemView.findViewById<RelativeLayout>(R.id.rlGoods)
    val goodsImage = itemView.findViewById<ImageView>(R.id.ivGoodsImg)
    val goodsName = itemView.findViewById<TextView>(R.id.tvShareGoodsName)
    val goodsPrice = itemView.findViewById<TextView>(R.id.tvGoodsPrice)
    val goodsAward = itemView.findViewById<TextView>(R.id.tvGoodsAward)
    val publishButton = itemView.findViewById<TextView>(R.id.btnItemPublish)
    val shareButton = itemView.findViewById<TextView>(R.id.btnItemShare)

}
