/*
 * Shows goods search results as share-oriented cards in a RecyclerView. Each bind fills in the
 * image, name, income, price and award, and shows share heads and count only when extra is
 * present. It also wires buttons that route through ARouter to goods details, share material,
 * friend sharing and article pages, reporting clicks with tab 0. In compact mode the card swaps
 * its direct share controls for publish and view-material buttons; the publish button hands the
 * spuid back to the host's listener.
 */
package com.cymerio.seeding.ui.material.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.share.IShareReportService
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.statstics.StatisticsReporter
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.material.model.SpuSumInfo
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class PostMaterialSearchAdapter : RecyclerView.Adapter<PostMaterialViewHolder>() {
    private var resultListener: OnClickPostSearchResultListener? = null
    var items = mutableListOf<SpuSumInfo>()
    /**
     * Read on every bind, but changing it does not notify the adapter, so setCompactMode should be
     * called before items are bound.
     */
    private var compactMode = false
    /**
     * Center-crop followed by 4.5dp rounded corners, shared by every card image load.
     */
    private val transformation: MultiTransformation<Bitmap> =
        MultiTransformation(
            CenterCrop(),
            RoundedCornersTransformation(RuntimeInfo.appContext.dp2Px(4.5f), 0)
        )

    fun replaceItems(materialList: List<SpuSumInfo>) {
        items.clear()
        items.addAll(materialList)
        notifyDataSetChanged()
    }
    /**
     * No footer row here, so there is exactly one view per item.
     */
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PostMaterialViewHolder(
        LayoutInflater.from(RuntimeInfo.appContext)
            .inflate(R.layout.list_item_post_material_search, parent, false)
    )

    fun setCompactMode(c: Boolean) {
        compactMode = c
    }

    fun appendItems(materialList: List<SpuSumInfo>) {
        items.addAll(materialList)
        notifyDataSetChanged()
    }

    fun setResultListener(listener: OnClickPostSearchResultListener){
        resultListener = listener
    }

    override fun onBindViewHolder(holder: PostMaterialViewHolder, position: Int) {
        val item = items[position]

        bindItem(holder, item, position)
        // Skipped when extra is null; the heads and count are then hidden.
        holder.moreHead.visibility = if (item.extra != null) View.VISIBLE else View.GONE
        holder.shareNum.visibility = if (item.extra != null) View.VISIBLE else View.GONE
        item.extra?.let { extra ->
            holder.moreHead.setImageUrls(extra.headList, false)
            holder.shareNum.text =
                RuntimeInfo.appContext.getString(R.string.format_share_num, item.extra!!.count)
        }

        //兼容模式
        if (compactMode){
            holder.shareCount.visibility = View.GONE
            holder.nowShare.visibility = View.GONE
            holder.publishShare.visibility = View.VISIBLE
            holder.lookShareMaterial.visibility = View.VISIBLE
        }

        // Direct share opens the share-material page without a from_tab. It then reports the share
        // with the extra's rec, which is null when extra is missing.
        holder.nowShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val spuId = item.spuinfo.spuid
                ARouter.getInstance()
                    .build("/share/shareMaterial")
                    .withString("spuId", spuId.toString())
                    .navigation()
                val service = ARouter.getInstance().navigation(IShareReportService::class.java)
                service.shareGoodsReport(spuId, item.extra?.rec)
            }
        })

        // Does nothing if no listener was set.
        holder.publishShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                resultListener?.onSearchResultClick(item.spuinfo.spuid)
            }
        })

        holder.lookShareMaterial.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ARouter.getInstance()
                    .build("/share/shareMaterial")
                    .withString("spuId", item.spuinfo.spuid.toString())
                    .navigation()
            }
        })

        // The click type tells targets apart in the report: 0 for the card, 1 for share-friend and
        // 2 for the article area.
        holder.shareFriend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ARouter.getInstance()
                    .build("/share/friend")
                    .withString("goods_id", item.spuinfo.spuid.toString())
                    .navigation()
                reportGoodsClick(item.spuinfo.spuid.toString(), position, 1)
            }
        })

        holder.shareFriendArea.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ARouter.getInstance().build("/share2fg/articles")
                    .withString("spuId", item.spuinfo.spuid.toString())
                    .navigation()
                reportGoodsClick(item.spuinfo.spuid.toString(), position, 2)
            }
        })
    }

    private fun bindItem(holder: PostMaterialViewHolder, data: SpuSumInfo, position: Int) {
        Glide.with(holder.goodsImage)
            .load(data.spuinfo.goodsImgUrl)
            .error(R.drawable.pic_defaultgraph2)
            .placeholder(R.drawable.pic_defaultgraph2)
            .transform(transformation)
            .into(holder.goodsImage)
        holder.goodsName.text = data.spuinfo.name
        holder.income.text = RuntimeInfo.appContext.getString(R.string.format_income,data.goodsAward)
        holder.priceRange.text = data.getGoodsPrice()
        // Visibility depends on platformHighAward, while the text shows goodsPlatformAward. The
        // text is set even when the view is hidden.
        holder.platformAward.visibility = if (data.platformHighAward != 0)  View.VISIBLE else  View.GONE
        holder.platformAward.text = RuntimeInfo.appContext.getString(R.string.format_reward,data.goodsPlatformAward)

        // Opens goods details without a from_tab and reports clickType 0.
        holder.goodsContent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ARouter.getInstance()
                    .build("/goods/details")
                    .withInt("goodsId", data.spuinfo.spuid)
                    .navigation()
                reportGoodsClick(data.spuinfo.spuid.toString(), position, 0)
            }
        })
    }

    /**
     * Same event as the tab list's report, but with tab fixed to "0". The position is 1-based and
     * captured at bind time.
     */
    private fun reportGoodsClick(spuId: String, position: Int, clickType: Int) {
        val params: MutableMap<String, String> = LinkedHashMap()
        params["uid"] = LoginUtil.getLastUid().toString()
        params["spuid"] = spuId
        params["position"] = (position + 1).toString()
        params["clickType"] = clickType.toString()
        params["tab"] = "0"
        StatisticsReporter.report("ev_click_goods_list", params)
    }
}
