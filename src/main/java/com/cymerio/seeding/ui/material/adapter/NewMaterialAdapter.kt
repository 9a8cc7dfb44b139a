/*
 * Feeds a RecyclerView of goods cards for one material tab, plus an optional footer row after the
 * last item. The host loads data through replaceItems and appendItems and sets tabType, showRank
 * and showFooter. onBindViewHolder reads those fields on every bind, so the tab type and rank flag
 * must be set before rows are bound, or a refresh must be forced. Each card shows an image, a
 * badge-prefixed title, prices and share info. Its click listeners route through ARouter to goods
 * details, share pages or a mini program, and goods clicks are reported with the current tab.
 */
package com.cymerio.seeding.ui.material.adapter

import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.share.IShareFriendService
import com.cymerio.component.share.IShareReportService
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.pref.CommonPref
import com.cymerio.framework.statstics.StatisticsReporter
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.material.model.SpuSumInfo
import com.cymerio.share.WxOpener
import com.cymerio.wx.WxPlatformApp
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class NewMaterialAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: MutableList<SpuSumInfo> = mutableListOf()
    private var clickListener: OnClickMaterialListener? = null
    /**
     * Tab id sent as from_tab in routes and as tab in reports. It also picks the footer text and
     * the title badge, and stays -1 until setTabType is called.
     */
    private var tabType = -1
    private var showRank = false
    private var showFooter = false
    /**
     * Center-crop followed by 4.5dp rounded corners. It is built once and reused for every card
     * image load.
     */
    private val transformation: MultiTransformation<Bitmap> =
        MultiTransformation(
            CenterCrop(),
            RoundedCornersTransformation(RuntimeInfo.appContext.dp2Px(4.5f), 0)
        )

    /**
     * An empty list yields no rows at all, not even the footer. Otherwise the footer adds one row
     * after the items: 10 items with showFooter give 11 rows, and the footer sits at position 10.
     */
    override fun getItemCount(): Int {
        return when {
            items.isEmpty() -> 0
            else -> if (showFooter) items.size + 1 else items.size
        }
    }

    /**
     * Type 1 (footer) matches only the position just past the last item, which exists only when
     * getItemCount added the footer row.
     */
    override fun getItemViewType(position: Int) = if (items.size == position) 1 else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 0) {
            holder as MaterialViewHolder
            val item = items[position]
            // Only positions 0, 1 and 2 get a rank badge; from position 3 on, the badge view is
            // hidden.
            if (showRank) {
                holder.topImage.visibility = View.VISIBLE
                when (position) {
                    0 -> holder.topImage.setImageResource(R.drawable.pic_top1)
                    1 -> holder.topImage.setImageResource(R.drawable.pic_top2)
                    2 -> holder.topImage.setImageResource(R.drawable.pic_top3)
                    else ->  holder.topImage.visibility = View.GONE
                }
            }
            bindItem(holder, item, position)
            // Share heads and count are set only when extra exists; otherwise both are hidden.
            val hasExtra = item.extra != null
            holder.headsContainer.visibility = if (hasExtra) View.VISIBLE else View.GONE
            holder.shareNumView.visibility = if (hasExtra) View.VISIBLE else View.GONE
            item.extra?.let { extra ->
                holder.headsContainer.setImageUrls(extra.headList, false)
                holder.shareNumView.text =
                    RuntimeInfo.appContext.getString(R.string.format_share_num, item.extra!!.count)
            }

            // Listeners are set again on every bind and capture this bind's item, so a recycled
            // holder routes to the item it currently shows.
            holder.shareEarnButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val spuId = item.spuinfo.spuid
                    ARouter.getInstance()
                        .build("/share/shareMaterial")
                        .withString("spuId", spuId.toString())
                        .withString("from_tab", tabType.toString())
                        .navigation()
                    val service =
                        ARouter.getInstance().navigation(IShareReportService::class.java)
                    // The share is reported with the extra's rec value, which is null when the
                    // item has no extra.
                    service.shareGoodsReport(spuId, item.extra?.rec)
                }
            })

            // Opens the product detail page of a mini program for this spuid through WxOpener,
            // using the platform app id and the type from miniProgramType.
            holder.selfPurchaseButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val spuId = item.spuinfo.spuid
                    WxOpener().openMiniProgram(
                        v.context,
                        WxPlatformApp.appId,
                        "YOUR_MINI_PROGRAM_ORIGINAL_ID",
                        "pages/productDetail/productDetail?spuid=$spuId",
                        miniProgramType
                    )
                }
            })

        } else {
            holder as FooterViewHolder
            // The footer view is inflated hidden and shown only while showFooter is true. Its text
            // is changed only for tabs 2 and 3; other tabs keep the layout's text.
            holder.footerText.visibility = if (showFooter) View.VISIBLE else View.GONE
            //热销和爆品没有更多数据，显示footer提示
            if (tabType == 2) {
                holder.footerText.text = holder.itemView.context.getString(R.string.hot_load_finish_tip)
            }
            if (tabType == 3) {
                holder.footerText.text = holder.itemView.context.getString(R.string.explosive_load_finish_tip)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            MaterialViewHolder(
                LayoutInflater.from(RuntimeInfo.appContext)
                    .inflate(R.layout.item_material_content, parent, false)
            )
        } else {
            FooterViewHolder(
                LayoutInflater.from(RuntimeInfo.appContext)
                    .inflate(R.layout.item_footer, parent, false).apply { visibility = View.GONE }
            )
        }
    }

    /**
     * Clears showFooter so a fresh list starts without the end-of-list footer; the caller turns it
     * back on through setShowFooter.
     */
    fun replaceItems(materialList: List<SpuSumInfo>) {
        items.clear()
        items.addAll(materialList)
        showFooter = false
        notifyDataSetChanged()
    }

    /**
     * Leaves the footer state as it is; notifyDataSetChanged rebinds every row.
     */
    fun appendItems(materialList: List<SpuSumInfo>) {
        items.addAll(materialList)
        notifyDataSetChanged()
    }

    fun setClickListener(listener: OnClickMaterialListener) {
        this.clickListener = listener
    }

    /**
     * Neither this nor setShowRank notifies the adapter, so the change only shows on rows bound
     * afterwards.
     */
    fun setTabType(tabType: Int) {
        this.tabType = tabType
    }

    fun setShowRank(showRank: Boolean) {
        this.showRank = showRank
    }

    fun setShowFooter(show: Boolean) {
        this.showFooter = show
        notifyDataSetChanged()
    }

    /**
     * The sold-out layer is hidden unless isSellout is true. Glide shows the default graphic while
     * loading and when loading fails.
     */
    private fun bindItem(holder: MaterialViewHolder, data: SpuSumInfo, position: Int) {
        holder.selloutLayout.visibility = if (data.isSellout) View.VISIBLE else View.GONE
        Glide.with(holder.goodsImage)
            .load(data.spuinfo.goodsImgUrl)
            .error(R.drawable.pic_defaultgraph2)
            .placeholder(R.drawable.pic_defaultgraph2)
            .transform(transformation)
            .into(holder.goodsImage)

        bindTitle(holder, data)
        holder.sellingPrice.text = data.getGoodsPrice()
        holder.purchasePrice.text = data.getPurchasePrice()
        holder.shareEarnButton.text =
            holder.itemView.context.getString(R.string.format_share_earn, data.shareEarn)

        // For lucky-bag goods the share info is shown first. The details page opens in every case,
        // and the click is reported with clickType 0.
        holder.contentLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (data.isLuckyBagGoods) {
                    val service =
                        ARouter.getInstance().navigation(IShareFriendService::class.java)
                    service.showShareInfo(data.spuinfo.spuid, data.luckyBag?.id.toString())
                }
                ARouter.getInstance()
                    .build("/goods/details")
                    .withInt("goodsId", data.spuinfo.spuid)
                    .withString("from_tab", tabType.toString())
                    .navigation()
                reportGoodsClick(data.spuinfo.spuid.toString(), position, 0)
            }
        })
    }

    /**
     * A badge is chosen only when extra.newgoods is 1 (a missing extra counts as 0) and tabType is
     * 2, 3, 4 or 5. For example, newgoods 1 on tab 1 gives the plain name.
     */
    private fun bindTitle(holder: MaterialViewHolder, data: SpuSumInfo) {
        val newgoods = data.extra?.newgoods ?: 0
        var resId = -1
        if (newgoods == 1){
            when(tabType){
                2->resId = R.drawable.biaoqian_rexiao
                3->resId = R.drawable.biaoqian_baopin
                5->resId = R.drawable.biaoqian_xinpin
                4->resId = R.drawable.biaoqian_gaoyong
            }
        }
        if (resId!=-1){
            // The three leading spaces give the span a character to replace. The ImageSpan covers
            // index 0 only, which leaves two spaces between the badge and the name.
            val goodsName = SpannableString("   " + data.spuinfo.name)
            val drawable = RuntimeInfo.appContext.resources.getDrawable(resId)
            // ImageSpan sizes itself from the drawable's bounds, so the bounds are set to the
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            val imageSpan = ImageSpan(drawable)
            goodsName.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.goodsName.text = goodsName
        }else{
            holder.goodsName.text = data.spuinfo.name
        }
    }

    /**
     * Debug builds read the type from the mini_program preference, defaulting to 0; release builds
     * always use 0.
     */
    private val miniProgramType: Int
        get() {
            return if (RuntimeInfo.debug) {
                CommonPref.getInstance().getIntOrDefault("mini_program", 0)
            } else {
                0
            }
        }

    val isMaterialListEmpty: Boolean
        get() = items.isEmpty()

    /**
     * The position is sent 1-based and is captured at bind time: the third card (position 2)
     * reports "3". LinkedHashMap keeps the keys in insertion order.
     */
    private fun reportGoodsClick(spuId: String, position: Int, clickType: Int) {
        val params: MutableMap<String, String> = LinkedHashMap()
        params["uid"] = LoginUtil.getLastUid().toString()
        params["spuid"] = spuId
        params["position"] = (position + 1).toString()
        params["clickType"] = clickType.toString()
        params["tab"] = tabType.toString()
        StatisticsReporter.report("ev_click_goods_list", params)
    }

}
