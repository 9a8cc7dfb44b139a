/*
 * Shows searched goods as RecyclerView rows and turns each row's taps into share, self-purchase
 * and detail navigation. Callers replace the list with setGoodsList or extend it with appendGoods;
 * both redraw every row. setKeyword only stores the search term, which onBindViewHolder reads to
 * highlight matching text in each goods name. Every bind reuses one shared image transform and one
 * highlight colour.
 */
package com.cymerio.seeding.ui.gather.adapter

import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.component.share.IShareReportService
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.highlightText
import com.cymerio.framework.pref.CommonPref
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.material.model.SpuSumInfo
import com.cymerio.share.WxOpener
import com.cymerio.wx.WxPlatformApp

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class JoinOrderGoodsAdapter : RecyclerView.Adapter<JoinOrderGoodsViewHolder>() {

    val goods: MutableList<SpuSumInfo> = mutableListOf()

    /**
     * Read only at bind time. Setting it alone does not redraw rows, so a new keyword shows once
     * rows are bound again, for example after setGoodsList.
     */
    private var keyword: String = String.empty

    val highlightColor = Color.parseColor("#FF142F")

    /**
     * Center-crops each bitmap, then rounds all four corners with a 4dp radius converted to pixels
     * and no margin. It is built once and shared by every row.
     */
    val imageTransform = MultiTransformation<Bitmap>(
        CenterCrop(), RoundedCornersTransformation(
            dp2Px(RuntimeInfo.appContext, 4f),
            0, RoundedCornersTransformation.CornerType.ALL
        )
    )

    fun appendGoods(goodsList: List<SpuSumInfo>) {
        goods.addAll(goodsList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return goods.size
    }

    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JoinOrderGoodsViewHolder {
        return JoinOrderGoodsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_material_content, parent, false
            )
        )

    }

    fun setGoodsList(goodsList: List<SpuSumInfo>) {
        goods.clear()
        goods.addAll(goodsList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: JoinOrderGoodsViewHolder, position: Int) {
        val item = goods[position]
        // Hidden on every bind, so a recycled holder never shows it.
        holder.topImage.visibility = View.GONE
        Glide.with(holder.goodsImage)
            .load(item.spuinfo.goodsImgUrl)
            .placeholder(R.drawable.pic_defaultgraph2)
            .error(R.drawable.pic_defaultgraph2)
            .transform(imageTransform)
            .into(holder.goodsImage)
        // Matches of the current keyword in the name are coloured with highlightColor.
        holder.goodsName.text = item.spuinfo.name.highlightText(keyword, highlightColor)
        holder.sellingPrice.text = item.getGoodsPrice()
        holder.purchasePrice.text = item.getPurchasePrice()
        holder.shareEarnButton.text =
            holder.itemView.context.getString(R.string.format_share_earn, item.shareEarn)
        // Precondition: every bound item must have extra set, or binding throws a
        // NullPointerException.
        val extra = item.extra!!
        holder.headsContainer.setImageUrls(extra.headList, false)
        holder.shareNum.text =
            RuntimeInfo.appContext.getString(R.string.format_share_num, extra.count)
        // Opens the share screen with the spu id as a string, then reports the share with the
        // item's rec value.
        holder.shareEarnButton.setOnClickListener {
            val spuid = item.spuinfo.spuid
            ARouter.getInstance().build("/share/shareMaterial")
                .withString("spuId", spuid.toString())
                .navigation()
            ARouter.getInstance().navigation(IShareReportService::class.java)
                .shareGoodsReport(spuid, item.extra?.rec)
        }
        holder.selfPurchaseButton.setOnClickListener {
            val spuid = item.spuinfo.spuid
            // The mini program path carries the spu id as a query parameter, and the program type
            // comes from miniProgramOf.
            WxOpener().openMiniProgram(
                it.context,
                WxPlatformApp.appId,
                "YOUR_MINI_PROGRAM_ID",
                "pages/productDetail/productDetail?spuid=$spuid",
                miniProgramOf()
            )
        }
        // A tap anywhere else on the row opens goods details, passing the spu id as an Int extra.
        holder.itemView.setOnClickListener {
            ARouter.getInstance().build("/goods/details")
                .withInt("goodsId", item.spuinfo.spuid)
                .navigation(it.context)
        }
    }

    // Mini program type: debug builds may override it through preferences, otherwise 0
    private fun miniProgramOf(): Int {
        return if (RuntimeInfo.debug) CommonPref.getInstance().getIntOrDefault("mini_program", 0)
        else 0
    }
}
