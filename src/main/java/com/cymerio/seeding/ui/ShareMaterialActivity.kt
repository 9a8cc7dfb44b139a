/*
 * Shows one goods item's share materials: a header with the item's image, name and price and
 * reward ranges, above a ViewPager of material lists with one page per label. initData reads the
 * spuId and from_tab extras and builds the page adapter, which findViews needs when it wires the
 * pager, tabs and buttons, so initData has to run first. findViews ends with initViewModels, which
 * loads the goods info into the header and the labels into the adapter. Each adapter change
 * re-titles the tabs. Returning from the publish screen with RESULT_OK reloads the visible page.
 */
package com.cymerio.seeding.ui

import android.app.Activity
import android.content.Intent
import android.database.DataSetObserver
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutEx
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.model.GoodsSumInfo
import com.cymerio.seeding.ui.publish.viewmodel.GoodsViewModel
import com.cymerio.seeding.ui.share.ShareGoodsViewModel
import com.cymerio.seeding.ui.view.setPriceAndSalarySpan
import com.cymerio.seeding.ui.viewmodel.ShareMaterialViewModel

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import kotlin.ranges.IntRange

@Route(path = "/share/shareMaterial")
class ShareMaterialActivity : BaseActivity(), IMaterialGoods {

    private lateinit var viewModel: ShareMaterialViewModel

    private lateinit var goodsViewModel: GoodsViewModel

    private lateinit var shareViewModel: ShareGoodsViewModel

    private lateinit var tabLayout: TabLayoutEx

    private lateinit var viewPager: ViewPager
    private lateinit var pageAdapter: MaterialFragmentAdapter
    private var spuId: String = ""

    /**
     * Center-crops, then rounds the corners with a 2dp radius and zero margin. It is built when
     * the activity is constructed, so it uses the app context from RuntimeInfo rather than this
     * activity.
     */
    private val transformation = MultiTransformation<Bitmap>(
            CenterCrop(),
            RoundedCornersTransformation(dp2Px(RuntimeInfo.getAppContext(), 2F), 0))

    private var fromTab: String = String.empty()


    /**
     * Creates the view models, observes them and starts loading goods and labels.
     */
    private fun initViewModels() {
        goodsViewModel = ViewModelProviders.of(this)
                .get(GoodsViewModel::class.java)

        goodsViewModel.getGoodsInfo()
                .observe(this, Observer<GoodsSumInfo> {
                    // Null emissions are ignored, so the header keeps its previous content.
                    it?.let(::bindGoodsInfo)
                })

        goodsViewModel.loadGoodsInfo(spuId.toIntOrZero())

        viewModel = ViewModelProviders.of(this)
                .get(ShareMaterialViewModel::class.java)

        viewModel.getLabels()
                .observe(this, Observer<Array<String>> {
                    // A fixed first label always comes before the fetched labels. A null result
                    // still gives one tab.
                    val labels = mutableListOf("全部")
                    it?.let { labels.addAll(it) }
                    // The adapter already exists here because initData created it before findViews
                    // called this method.
                    pageAdapter.setLabels(labels)
                })

        viewModel.queryZcLabel()

        shareViewModel = ViewModelProviders.of(this)
                .get(ShareGoodsViewModel::class.java)
    }

    override fun getGoodsSumInfo(): GoodsSumInfo? {
        // This is null until loadGoodsInfo has delivered a value.
        return goodsViewModel.getGoodsInfo().value
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10002 is the request code that the publish button passes to navigation. The cast assumes
        // the current page is a LabelMaterialListFragment.
        if (requestCode == 10002 && resultCode == Activity.RESULT_OK) {
            (pageAdapter.getFragment(viewPager.currentItem) as LabelMaterialListFragment).reloadData()
        }
    }

    override fun findViews() {
        super.findViews()
        viewPager = findViewById(R.id.view_pager)
        // The adapter is set before setupWithViewPager so the tab layout can build its tabs from
        // it.
        viewPager.adapter = pageAdapter

        tabLayout = findViewById(R.id.tab_layout)
        tabLayout.addOnTabSelectedListener(object : TabLayoutEx.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                onTabSelected(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
            }
        })
        // Each change or invalidation of the adapter overwrites the tab texts from getLabel and
        // selects the first tab again. As a result, a new label set always returns the user to the
        // first page.
        pageAdapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onInvalidated() {
                super.onInvalidated()
                setupTabTitles(tabLayout, pageAdapter)
            }

            override fun onChanged() {
                super.onChanged()
                setupTabTitles(tabLayout, pageAdapter)
            }
        })
        tabLayout.setupWithViewPager(viewPager)

        findViewById<RelativeLayout>(R.id.rlGoodsInfo)
            .setOnClickListener {
                ARouter.getInstance().build("/goods/details")
                        .withInt("goodsId", spuId.toIntOrZero())
                        .navigation()
            }

        findViewById<TextView>(R.id.btnPublish)
            .setOnClickListener {
                ARouter.getInstance()
                        .build("/assistant/publish")
                        .withInt("bind_spu_id", spuId.toIntOrZero())
                        .navigation(this, 10002)
            }

        findViewById<TextView>(R.id.btnShare)
                .setOnClickListener {
                    // Only sharing is guarded against a missing spuId. The details and publish
                    // buttons navigate even when spuId is empty.
                    if (spuId.isNotEmpty()) {
                        shareViewModel.fetchSpuAndShare(spuId.toIntOrZero(), String.empty(), fromTab, supportFragmentManager)
                    }
                }

        // This runs last because the label observer calls pageAdapter and the goods observer looks
        // up views in the inflated layout.
        initViewModels()
    }

    override fun getLayoutId(): Int = R.layout.activity_share_material

    override fun getDefaultBarFlags(): Int = 192

    override fun initData() {
        super.initData()
        // A missing extra, or a null intent, leaves spuId empty.
        spuId = intent?.getStringExtra("spuId") ?: String.empty()

        fromTab = intent?.getStringExtra("from_tab") ?: String.empty()

        // The adapter receives spuId, so each page lists materials for the same item.
        pageAdapter = MaterialFragmentAdapter(spuId, supportFragmentManager)
    }

    private fun setupTabTitles(tabLayout: TabLayoutEx, pageAdapter: MaterialFragmentAdapter) {
        for (i in 0 until tabLayout.tabCount) {
            val title = tabLayout.getTabAt(i)
            // A null label skips that tab and leaves its current text unchanged.
            pageAdapter.getLabel(i)
                    ?.also { label ->
                        title?.setText(label)
                    }
        }
        val tab = tabLayout.getTabAt(0)
        tab?.select()
    }

    private fun bindGoodsInfo(goodsSumInfo: GoodsSumInfo) {
        // The same ImageView is both the Glide lifecycle scope and the target. The placeholder and
        // the error image are the same drawable.
        Glide.with(findViewById<ImageView>(R.id.ivShareGoodsImg))
            .load(goodsSumInfo.spuinfo.imageUrl)
            .transform(transformation)
            .error(R.drawable.pic_defaultgraph2)
            .placeholder(R.drawable.pic_defaultgraph2)
            .into(findViewById<ImageView>(R.id.ivShareGoodsImg))

        findViewById<TextView>(R.id.tvShareGoodsName).text = goodsSumInfo.spuinfo.name
        // The first range spans lowprice to highprice and the second spans lowAward to award. For
        // example, a lowprice of 100 and a highprice of 150 give 100..150.
        findViewById<TextView>(R.id.tvShareGoodsPrice)
            .setPriceAndSalarySpan(
                IntRange(goodsSumInfo.lowprice, goodsSumInfo.highprice)
                , IntRange(goodsSumInfo.lowAward, goodsSumInfo.award))
    }


}
