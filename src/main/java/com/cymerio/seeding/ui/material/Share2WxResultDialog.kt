/*
 * Shows a centered dialog with a product's name, image and price, and lets the user share it or
 * open its details page. newInstance packs the article, the optional goods and the source tab into
 * the arguments Bundle. readArguments has ARouter inject the "article" and "goods" keys into the
 * matching @Autowired fields, and initViews fills the views from goods when present, otherwise
 * from article. Views are looked up through a cache that onDestroyView empties, and sharing goes
 * through a ShareGoodsViewModel scoped to this dialog.
 */
package com.cymerio.seeding.ui.material

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.material.model.ArticleModel
import com.cymerio.seeding.ui.model.GoodsSumInfo
import com.cymerio.seeding.ui.sendassitant.view.setGoodsPrice
import com.cymerio.seeding.ui.share.ShareGoodsViewModel
import com.cymerio.widget.textview.DrawableCenterTextView

class Share2WxResultDialog : BaseDialogFragment() {

    @JvmField
    @Autowired(name = "article")
    var article: ArticleModel? = null
    /**
     * Set only when newInstance received non-null goods; when set it takes priority over article
     * for display and is required for sharing.
     */
    @JvmField
    @Autowired(name = "goods")
    var goods: GoodsSumInfo? = null

    private lateinit var mShareViewModel: ShareGoodsViewModel
    /**
     * Maps view ids to views found in the current root view; created on first lookup.
     */
    private var viewCache: HashMap<Int, View>? = null

    companion object {
        fun newInstance(article: ArticleModel, goods: GoodsSumInfo?, tab: String?) : Share2WxResultDialog {
            return Share2WxResultDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("article", article)
                    // A null goods leaves the key absent, so injection leaves the field null and
                    // initViews falls back to article.
                    goods?.let {
                        putParcelable("goods", goods)
                    }
                    // from_tab is not injected; it is read straight from arguments when navigating
                    // or sharing.
                    putString("from_tab", tab)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)

        val window = dialog?.window
        if (window != null) {
            // Centered, three quarters of the screen width
            val lp = window.attributes
            // For example, a screen 1080 px wide gives a dialog 810 px wide.
            lp.width = (ScreenUtils.getScreenWidth() * 0.75).toInt()
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.CENTER
            window.attributes = lp
        }

        isCancelable = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.CustomBgDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_material_share_wx_dialog, container, false)
    }

    override fun readArguments() {
        super.readArguments()
        // Must run before initViews reads article and goods, which stay null until injected.
        ARouter.getInstance()
                .inject(this)
    }

    override fun initViews() {
        super.initViews()

        // With goods, the name and image come from spuinfo, and the price comes from the
        // lowprice..highprice range.
        if (goods != null) {
            findCachedView(R.id.goodsNameTv)!!.apply {
                (this as TextView).text = goods!!.spuinfo.name
            }
            findCachedView(R.id.goodsImg)!!.apply {
                Glide.with(this as ImageView)
                        .load(goods!!.spuinfo.imageUrl)
                        .transform(CenterCrop())
                        .placeholder(R.drawable.pic_defaultgraph2)
                        .into(this)
            }
            findCachedView(R.id.goodsPriceTv)!!.apply {
                (this as TextView).setGoodsPrice(goods?.lowprice?.rangeTo(goods?.highprice!!)!!)
            }
        } else {
            findCachedView(R.id.goodsNameTv)!!.apply {
                (this as TextView).text = article?.spuName ?: ""
            }
            findCachedView(R.id.goodsImg)!!.apply {
                Glide.with(this as ImageView)
                        .load(article?.imageUrl2)
                        .transform(CenterCrop())
                        .placeholder(R.drawable.pic_defaultgraph2)
                        .into(this)
            }
            // Without an article or its price range the price shows 0..0.
            findCachedView(R.id.goodsPriceTv)!!.apply {
                (this as TextView).setGoodsPrice(article?.priceRange ?: 0..0)
            }
        }
        findCachedView(R.id.goodsLayout)!!.apply {
            (this as RelativeLayout).setOnClickListener {
                // Without an article the tap does nothing; a missing spuId is sent as 0, along
                // with the source tab.
                if (article != null) {
                    ARouter.getInstance()
                            .build("/goods/details")
                            .withInt("goodsId", article?.spuId ?: 0)
                            .withString("from_tab", arguments?.getString("from_tab"))
                            .navigation()
                }
            }
        }

        findCachedView(R.id.cancelBtn)!!.apply {
            (this as TextView).setOnClickListener {
                dismissAllowingStateLoss()
            }
        }

        findCachedView(R.id.shareBtn)!!.apply {
            (this as DrawableCenterTextView).setOnClickListener {
                // With goods null the button neither shares nor dismisses; a missing article id is
                // passed as an empty string.
                goods?.let {
                    mShareViewModel.autoShareGoods(it.spuId, it.spuinfo.name, article?.id ?: "", arguments?.getString("from_tab"), fragmentManager!!)
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        mShareViewModel = ViewModelProviders.of(this)
                .get(ShareGoodsViewModel::class.java)
    }

    /**
     * Returns the cached view for the id or, on a miss, looks it up in the root view and caches
     * it. Returns null when there is no root view or no such id; such misses are not cached, so a
     * later call looks again.
     */
    private fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var cacheView = viewCache!!.get(id)
        if (cacheView == null) {
            cacheView = view?.findViewById(id)
            if (cacheView == null) {
                return null
            }
            viewCache!!.put(id, cacheView)
        }
        return cacheView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without clearing, a recreated view would receive views of the destroyed layout from the
        // cache.
        viewCache?.clear()
    }

}
