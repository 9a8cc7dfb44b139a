/*
 * Shows the share summary for one goods item, whose spuId comes from the fragment arguments, and
 * starts the share flows from it. initData stores spuId, and initViewModels depends on it to load
 * goods info. initViewModels also registers observers that fill the award texts and the sharer
 * heads and count. initView finds the views and sets the click handlers, and onActivityCreated
 * starts the share-data load. The share observer fills recData, which is then passed to the share
 * report sent when the share-earn button is tapped.
 */
package com.cymerio.seeding.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseFragment
import com.cymerio.component.share.IShareFriendService
import com.cymerio.component.share.IShareReportService
import com.cymerio.component.share.RecData
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.pref.CommonPref
import com.cymerio.framework.statstics.StatisticsReporter
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.material.viewmodel.MaterialViewModel1
import com.cymerio.seeding.ui.publish.viewmodel.GoodsViewModel
import com.cymerio.share.WxOpener
import com.cymerio.ui.widget.ImagesOffsetContainer
import com.cymerio.wx.WxPlatformApp

@Route(path = "/sellding/share")
class ShareContentFragment : BaseFragment() {

    private var moreHeadContainer: ImagesOffsetContainer? = null
    private var shareNumView: TextView? = null
    private var friendShareView: TextView? = null
    private var friendsGroupView: TextView? = null
    private lateinit var materialViewModel: MaterialViewModel1
    private lateinit var goodsViewModel: GoodsViewModel
    private var recData: RecData? = null
    /**
     * Stays -1 only when there are no arguments at all, because a Bundle without the "spuId" key
     * yields 0 from getInt.
     */
    private var spuId = -1

    /**
     * Debug builds take the mini program type from the "mini_program" preference, defaulting to 0.
     * Every other build uses 0. The value is the last argument to openMiniProgram.
     */
    private fun readMiniProgramType(): Int {
        if (RuntimeInfo.isDebug) {
            return CommonPref.instance.getIntOrDefault("mini_program", 0)
        }
        return 0
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The result reaches the views through the goodsShare observer. The view fields are
        // nullable, so if a result arrives before initView has set them, the safe calls skip those
        // updates.
        materialViewModel.loadGoodsShare(spuId)
    }

    override fun getLayoutId() = R.layout.include_share_content2

    override fun initData() {
        super.initData()
        spuId = arguments?.getInt("spuId") ?: -1
    }

    override fun initViewModels() {
        super.initViewModels()
        materialViewModel = ViewModelProviders.of(this).get(MaterialViewModel1::class.java)
        materialViewModel.goodsShare.observe(this, Observer {
            // Only the first extra entry is used. A null result or an empty extra list leaves
            // recData and the views unchanged.
            if (it != null && it.extra.isNotEmpty()) {
                recData = it.extra[0].rec
                moreHeadContainer?.setImageUrls(it.extra[0].headList, false)
                shareNumView?.text = getString(R.string.format_share_num, it.extra[0].count)
            }
        })

        goodsViewModel = ViewModelProviders.of(this).get(GoodsViewModel::class.java)

        goodsViewModel.goodsInfo.observe(this, Observer {
            it?.let { info ->
                requireView().findViewById<TextView>(R.id.tvSelfPurchase).text = info.lowAward_2
                requireView().findViewById<TextView>(R.id.tvShareEarn).text = info.lowAward_2
            }
        })
        goodsViewModel.loadGoodsInfo(spuId)
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        moreHeadContainer = rootView.findViewById(R.id.ivMoreHead)
        shareNumView = rootView.findViewById(R.id.tvShareNum)
        // Opens the share material screen and then reports the share. recData is still null if no
        // non-empty share result has arrived, and from_tab is passed even when it is absent.
        rootView.findViewById<LinearLayout>(R.id.btnDetailShareEarn).setOnClickListener { v ->
            val fromTab = arguments?.getString("from_tab")
            ARouter.getInstance()
                    .build("/share/shareMaterial")
                    .withString("spuId", spuId.toString())
                    .withString("from_tab", fromTab)
                    .navigation()
            ARouter.getInstance()
                    .navigation(IShareReportService::class.java)
                    .shareGoodsReport(spuId, recData)
        }
        rootView.findViewById<LinearLayout>(R.id.btnSelfPurchase).setOnClickListener { v ->
            val luckyBagId = ARouter.getInstance()
                    .navigation(IShareFriendService::class.java)
                    .getShareUrl(spuId)
            WxOpener().openMiniProgram(v.context,
                    WxPlatformApp.appId,
                    "MINI_PROGRAM_ID_PLACEHOLDER",
                    "pages/productDetail/productDetail?spuid=$spuId&luckyBagId=$luckyBagId",
                    readMiniProgramType())
        }

        friendShareView?.setOnClickListener {
            val fromTab = arguments?.getString("from_tab")
            // ShareFriendActivity serves this route and reads goods_id through its injector. It
            // later parses that id back to an Int, so the value must be the numeric string form of
            // spuId.
            ARouter.getInstance()
                    .build("/share/friend")
                    .withString("goods_id", spuId.toString())
                    .withString("from_tab", fromTab)
                    .navigation()
        }

        friendsGroupView?.setOnClickListener {
            val fromTab = arguments?.getString("from_tab")
            ARouter.getInstance()
                    .build("/share2fg/articles")
                    .withString("spuId",spuId.toString())
                    .withString("from_tab",fromTab)
                    .navigation()
            // from_tab falls back to an empty string because the report map holds non-null String
            // values.
            StatisticsReporter.instance.report("ev_share_friends_group",
                    mapOf("spuId" to spuId.toString(), "from_tab" to (fromTab ?: "")))
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
