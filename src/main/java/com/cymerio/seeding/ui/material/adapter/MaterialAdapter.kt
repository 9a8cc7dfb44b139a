/*
 * Binds a list of goods summaries to rows of item_material_content, showing each item either as a
 * normal goods row with share and self-purchase buttons or as a lucky-bag row with a share button
 * and a countdown. Callers fill the list through addMaterials, replaceMaterials or clearMaterials,
 * and each call redraws the whole list; replaceMaterials also drops lucky bags that are no longer
 * valid. onBindViewHolder runs bindLuckyBag, then bindGoodsInfo, then the extra info and the
 * button handlers. Clicks go to ARouter paths and services, open a WeChat mini program or report a
 * statistics event, and a finished countdown removes its item from the list.
 */
package com.cymerio.seeding.ui.material.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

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
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.CommonPref
import com.cymerio.framework.statstics.StatisticsReporter
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.material.model.SpuSumInfo
import com.cymerio.share.WxOpener
import com.cymerio.ui.widget.CountDownText
import com.cymerio.wx.WxPlatformApp

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * 素材列表
 */
class MaterialAdapter(private val rankMode: Boolean = false) :
    RecyclerView.Adapter<MaterialViewHolder>() {

    /**
     * Countdown views of the most recently bound lucky-bag row, assigned in initCountDown; they
     * stay null until a lucky-bag row is bound.
     */
    private var cdHourView: TextView? = null
    private var cdMinuteView: TextView? = null
    private var cdSecondView: CountDownText? = null

    /**
     * Backing list for getItemCount and onBindViewHolder; only the public list methods and a
     * finished countdown change it.
     */
    private val materials = mutableListOf<SpuSumInfo>()

    private var clickListener: OnClickMaterialListener? = null

    /**
     * Built once and reused for every goods image: the bitmap is center-cropped first, then given
     * 4.5dp rounded corners with no margin, so the rounding applies to the cropped result.
     */
    private val imageTransformation: MultiTransformation<Bitmap> =
        MultiTransformation(
            CenterCrop(),
            RoundedCornersTransformation(dp2Px(RuntimeInfo.appContext, 4.5f), 0)
        )

    /**
     * Type passed to the mini program launch: debug builds read it from the mini_program
     * preference with a default of 0, and release builds always use 0.
     */
    private fun miniProgramType(): Int {
        return if (RuntimeInfo.debug) {
            CommonPref.instance.getIntOrDefault("mini_program", 0)
        } else {
            0
        }
    }

    private var shareLuckyBagListener: OnShareLuckyBagListener? = null

    override fun getItemCount(): Int {
        return materials.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaterialViewHolder {
        // viewType is ignored, so every row inflates the same layout, lucky bag or not, and
        // binding switches between the two layouts by toggling view visibility.
        val view = LayoutInflater.from(RuntimeInfo.appContext)
            .inflate(R.layout.item_material_content, parent, false)
        return MaterialViewHolder(view)
    }

    /**
     * Appends without the expiry filter that replaceMaterials applies, then redraws every row.
     */
    fun addMaterials(materialList: List<SpuSumInfo>) {
        materials.addAll(materialList)
        notifyDataSetChanged()
    }

    fun replaceMaterials(materialList: List<SpuSumInfo>) {
        materials.clear()
        materials.addAll(materialList)
        // The filter runs on the adapter's own copy after addAll, so the caller's list keeps all
        // of its entries.
        removeExpiredLuckyBags()
        notifyDataSetChanged()
    }

    fun setClickListener(listener: OnClickMaterialListener) {
        this.clickListener = listener
    }

    fun setShareLuckyBagListener(listener: OnShareLuckyBagListener) {
        this.shareLuckyBagListener = listener
    }

    fun clearMaterials() {
        materials.clear()
        notifyDataSetChanged()
    }

    /**
     * Keeps a lucky-bag item only when its bag exists, has status 1 and passes checkUntilTime;
     * items that are not lucky bags always stay. Removal goes through the iterator so the list can
     * shrink during the walk without a ConcurrentModificationException. This method does not
     * redraw the list by itself.
     */
    fun removeExpiredLuckyBags() {
        materials.iterator().apply {
            while (hasNext()) {
                val item = next()
                if (item.isLuckyBagGoods) {
                    val luckyBag = item.luckyBag
                    if (luckyBag == null || luckyBag.status != 1 || !luckyBag.checkUntilTime()) {
                        remove()
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: MaterialViewHolder, position: Int) {
        val item = materials[position]

        // top1/2/3 标识
        if (rankMode) {
            holder.topImage.visibility = View.VISIBLE
            // Only positions 0 to 2 get a badge. Outside rank mode the badge visibility is not set
            // here, so it keeps the layout's or a recycled row's state.
            when (position) {
                0 -> holder.topImage.setImageResource(R.drawable.pic_top1)
                1 -> holder.topImage.setImageResource(R.drawable.pic_top2)
                2 -> holder.topImage.setImageResource(R.drawable.pic_top3)
                else -> holder.topImage.visibility = View.GONE
            }
        }

        // 红包
        bindLuckyBag(holder, item)

        // 商详信息
        bindGoodsInfo(holder, item, position)

        // 附加信息
        val extra = item.extra
        // With no extra, the hot sale and recommend views keep whatever a recycled holder last
        // showed; the heads and share count are hidden.
        holder.headsContainer.visibility = if (extra != null) View.VISIBLE else View.GONE
        holder.shareNumView.visibility = if (extra != null) View.VISIBLE else View.GONE
        if (extra != null) {
            // Rank mode sets only the today-hot-sale marker and other lists set only the featured
            // marker; the other view is left as it was.
            if (rankMode) {
                // 今日热卖
                holder.hotSaleLayout.visibility = if (extra.isTodayHotSale) View.VISIBLE else View.GONE
            } else {
                // 精选
                holder.recommendView.visibility = if (extra.isRecommend) View.VISIBLE else View.GONE
            }
            holder.headsContainer.setImageUrls(extra.headList, false)
            holder.shareNumView.text =
                RuntimeInfo.appContext.getString(R.string.format_share_num, extra.count)
        }

        // 按钮事件

        holder.shareEarnButton.setOnClickListener {
            // Reads spuid at click time and opens the share page with it as a string, then reports
            // the share together with the extra's rec, which may be null.
            val spuId = item.spuinfo.spuid
            ARouter.getInstance().build("/share/shareMaterial")
                .withString("spuId", spuId.toString())
                .navigation()
            val shareReportService = ARouter.getInstance().navigation(IShareReportService::class.java)
            shareReportService.shareGoodsReport(spuId, item.extra?.rec)
        }

        holder.selfPurchaseButton.setOnClickListener {
            val spuId = item.spuinfo.spuid
            val wxOpener = WxOpener()
            // Opens the mini program's product detail page for this spuid, using the platform app
            // id and the type from miniProgramType.
            wxOpener.openMiniProgram(
                it.context,
                WxPlatformApp.appId,
                "YOUR_MINI_PROGRAM_ID",
                "pages/productDetail/productDetail?spuid=$spuId",
                miniProgramType()
            )
        }
    }

    /**
     * Every visibility is set on each bind, for both kinds of row, so a recycled holder never
     * keeps the other layout's buttons.
     */
    private fun bindLuckyBag(holder: MaterialViewHolder, item: SpuSumInfo) {
        holder.shareCountLayout.visibility = if (!item.isLuckyBagGoods) View.VISIBLE else View.GONE
        holder.shareEarnButton.visibility = if (!item.isLuckyBagGoods) View.VISIBLE else View.GONE
        holder.selfPurchaseButton.visibility = if (!item.isLuckyBagGoods) View.VISIBLE else View.GONE
        holder.shareLuckyBagButton.visibility = if (item.isLuckyBagGoods) View.VISIBLE else View.GONE
        holder.countTimeLayout.visibility = if (item.isLuckyBagGoods) View.VISIBLE else View.GONE
        if (item.isLuckyBagGoods) {
            // The remaining count falls back to 0 when the bag is missing.
            holder.shareLuckyBagButton.text = holder.itemView.context.getString(
                R.string.lucky_bag_text,
                item.luckyBag?.left ?: 0
            )
            // The countdown fields are shared by the whole adapter and are rebound to whichever
            // holder was bound last; each row's tick listener writes to that row's own views.
            initCountDown(holder.itemView, item)
            // 计算倒计时
            val until = item.luckyBag?.until?.toLong() ?: 0L
            // until is in epoch seconds and is compared with the current time in seconds. For
            // example, until 3725 seconds ahead gives countDown 3725, shown as 01, 02 and 05. A
            // missing until counts as 0.
            val countDown = until - System.currentTimeMillis() / 1000
            cdSecondView?.setup(countDown)

            // Shows the share sheet for the bag id, or an empty id when the bag is absent, then
            // passes the spuid to the registered listener.
            holder.shareLuckyBagButton.setOnClickListener {
                val spuId = item.spuinfo.spuid
                val shareFriendService = ARouter.getInstance().navigation(IShareFriendService::class.java)
                shareFriendService.showShareInfo(spuId, item.luckyBag?.id ?: "")

                shareLuckyBagListener?.onShareLuckyBag(spuId)
            }
        }
    }

    /**
     * Looks up this row's countdown views, stores them in the adapter fields and installs the
     * tick, finish and format listeners on the seconds view. The hour and minute views are copied
     * into locals so that each listener keeps writing to the row it was created for.
     */
    private fun initCountDown(view: View, entity: SpuSumInfo) {
        cdHourView = view.findViewById(R.id.cdHourTv)
        cdMinuteView = view.findViewById(R.id.cdMinuteTv)
        val hourView = cdHourView
        val minuteView = cdMinuteView
        cdSecondView = view.findViewById(R.id.cdSecondTv)
        cdSecondView?.countDownListener = object : CountDownText.CountDownListener {
            override fun onTick(secondsInFuture: Long) {
                // Splits the remaining seconds into whole hours and leftover minutes, each padded
                // to two digits. For 3725, hour is 1 and min is (3725 - 3600) / 60 = 2, shown as
                // 01 and 02. Hours are not capped, so 100 or more prints three digits.
                val hour = secondsInFuture / 3600
                val min = (secondsInFuture - 3600 * hour) / 60
                hourView?.text = if (hour >= 10) "$hour" else "0$hour"
                minuteView?.text = if (min >= 10) "$min" else "0$min"
            }

            override fun onFinish() {
                KLog.instance.info("MaterialAdapter", "onFinish countDown Time")
                // Removes the captured item by equality, not by position, then redraws the whole
                // list. If the item is no longer in the list, nothing is removed but the list is
                // still redrawn.
                materials.remove(entity)
                notifyDataSetChanged()
            }
        }

        cdSecondView?.uiListener = object : CountDownText.CountUiListener {
            override fun formatCountText(leftSeconds: Long): CharSequence {
                // Shows only the seconds within the current minute, padded to two digits: 3725
                // gives 5, shown as 05.
                val seconds = leftSeconds % 60
                return if (seconds >= 10) "$seconds" else "0$seconds"
            }
        }
    }

    private fun bindGoodsInfo(holder: MaterialViewHolder, item: SpuSumInfo, position: Int) {
        holder.selloutLayout.visibility = if (item.isSellout) View.VISIBLE else View.GONE
        // The request is tied to the ImageView, so binding the row again replaces the previous
        // load; the same default picture serves as both placeholder and error image.
        Glide.with(holder.goodsImage)
            .load(item.spuinfo.goodsImgUrl)
            .error(R.drawable.pic_defaultgraph2)
            .placeholder(R.drawable.pic_defaultgraph2)
            .transform(imageTransformation)
            .into(holder.goodsImage)
        holder.goodsName.text = item.spuinfo.name
        holder.sellingPrice.text = item.getGoodsPrice()
        holder.purchasePrice.text = item.getPurchasePrice()
        holder.shareEarnButton.text =
            holder.itemView.context.getString(R.string.format_share_earn, item.shareEarn)

        // A lucky-bag row opens its share sheet first and then, like any other row, the goods
        // detail page; the click is reported with the position captured at bind time.
        holder.contentLayout.setOnClickListener {
            if (item.isLuckyBagGoods) {
                // 设置分享红包
                val shareService = ARouter.getInstance()
                    .navigation(IShareFriendService::class.java)
                val spuId = item.spuinfo.spuid
                shareService.showShareInfo(spuId, item.luckyBag?.id.toString())
            }

            ARouter.getInstance().build("/goods/details")
                .withInt("goodsId", item.spuinfo.spuid)
                .navigation()

            // 点击商品统一传0
            reportGoodsClick(item.spuinfo.spuid.toString(), position, 0)
        }
    }

    /**
     * Sends ev_click_goods_list with the current uid, the spuid, the position counted from 1 (so
     * row 0 reports 1), the click type and the tab.
     */
    private fun reportGoodsClick(spuId: String, position: Int, clickType: Int) {
        // 点击商品事件上报
        StatisticsReporter.instance.report(
            "ev_click_goods_list",
            mapOf(
                "uid" to LoginUtil.instance.lastUid.toString(),
                "spuid" to spuId,
                "position" to (position + 1).toString(),
                "clickType" to clickType.toString(),
                "tab" to          // tab 0: 主页 1：榜单
                if (rankMode) {
                    "1"
                } else {
                    "0"
                }
            )
        )
    }

}
