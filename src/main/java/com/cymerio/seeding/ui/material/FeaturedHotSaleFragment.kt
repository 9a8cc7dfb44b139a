/*
 * Featured hot-sale tab that stacks trial-upgrade, banner and flash-sale child fragments above a
 * paged material list, all refreshed together. Pull-to-refresh and the stale check in reloadData
 * both reload every section, while load-more only fetches the next list page.
 * MaterialViewModel1.spuPage feeds every page to the adapter, and a first page also marks the
 * refresh time through RefreshUtil. That mark is what later onResume calls test, so revisits
 * within the staleness window cause no reload.
 */
package com.cymerio.seeding.ui.material

import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseFragment
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.banner.BannerFragment
import com.cymerio.seeding.ui.deadlines.PanicBuyFragment
import com.cymerio.seeding.ui.material.adapter.MaterialAdapter
import com.cymerio.seeding.ui.material.adapter.OnClickMaterialListener
import com.cymerio.seeding.ui.material.model.SpuSumInfo
import com.cymerio.seeding.ui.material.utils.RefreshUtil
import com.cymerio.seeding.ui.material.viewmodel.MaterialViewModel1
import com.cymerio.seeding.ui.upgrade.TryOutUpgradeFragment
import com.cymerio.ui.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * 精选热销
 */
class FeaturedHotSaleFragment : BaseFragment() {

    companion object {
        fun newInstance() = FeaturedHotSaleFragment()
    }

    /**
     * Nullable, unlike the other views, so reloadData can safely skip the scroll when the layout
     * has no view with this id.
     */
    private var scrollView: NestedScrollView? = null

    private lateinit var emptyView: View
    private lateinit var refreshLayout: RefreshLayout
    private lateinit var recyclerView: EmptyRecyclerView

    private lateinit var tryOutUpgradeFragment: TryOutUpgradeFragment
    private lateinit var bannerFragment: BannerFragment
    private lateinit var panicBuyFragment: PanicBuyFragment

    private lateinit var materialViewModel: MaterialViewModel1

    /**
     * Created with the fragment, so the adapter and its loaded items outlive view recreation while
     * the fragment instance survives.
     */
    private val adapter = MaterialAdapter(false)

    override fun getLayoutId(): Int = R.layout.fragment_hot_sale

    override fun initData() {
        super.initData()
        adapter.setClickListener(object : OnClickMaterialListener {
        })
    }

    /**
     * Runs on every resume, so reloadData must cope with repeated calls; it uses lateinit fields
     * set in initView and throws if it runs before them.
     */
    override fun onResume() {
        super.onResume()
        reloadData()
    }

    /**
     * The trial-upgrade progress reloads on every call, while the banner, flash sale and list
     * reload only when RefreshUtil reports the data stale.
     */
    fun reloadData() {
        // 试用升级
        tryOutUpgradeFragment.loadUpgradeProgress()
        // 检测刷新频率是否足够
        if (RefreshUtil.isFeaturedHotStale()) {
            KLog.i("FeaturedHotSaleFragment", "FeaturedHotSaleFragment 刷新过1个小时，再次可见刷新数据")
            scrollView?.scrollTo(0, 0)
            // 自动刷新已触发
            if (refreshLayout.autoRefresh()) return
            // banner
            bannerFragment.onFragmentVisible()
            // 惊爆秒杀
            panicBuyFragment.reloadData()
            // 列表数据
            materialViewModel.loadQueryPageRec(true)
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        materialViewModel = ViewModelProviders.of(this).get(MaterialViewModel1::class.java)
        // Handles both first pages and load-more pages, so both spinners are stopped whichever one
        // is running.
        materialViewModel.spuPage.observe(this, Observer<PageResult<SpuSumInfo>?> {
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            // A null page means no result, so only the empty view is attached and the list and
            // load-more state stay unchanged.
            if (null == it) {
                recyclerView.emptyView = emptyView
                return@Observer
            }
            if (it.isFirst) {
                // Only a first page resets the staleness clock, so paging deeper never postpones
                // the next automatic reload.
                RefreshUtil.markFeaturedHotRefreshed()
                adapter.replaceMaterials(it.data)
            } else adapter.addMaterials(it.data)
            // Turns load-more off once the last page arrives and back on after a refresh that has
            // more.
            refreshLayout.setEnableLoadMore(it.hasMore)
        })
    }

    override fun initView(fragmentView: View) {
        super.initView(fragmentView)
        scrollView = fragmentView.findViewById(R.id.scrollView)
        fragmentView.findViewById<TextView>(R.id.searchText).setOnClickListener { ARouter.getInstance().build("/search/goods").navigation() }
        // 列表数据
        fragmentView.findViewById<EmptyRecyclerView>(R.id.recyclerView).also {
            it.isNestedScrollingEnabled = false
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
            // Assigned before the empty-view block below, which reads recyclerView.
            recyclerView = it
        }
        // Non-null casts, so each throws if the layout lacks the child fragment or holds another
        // type there.
        tryOutUpgradeFragment = childFragmentManager.findFragmentById(R.id.fmTryOutUpgrade) as TryOutUpgradeFragment
        bannerFragment = childFragmentManager.findFragmentById(R.id.fmBanner) as BannerFragment
        panicBuyFragment = childFragmentManager.findFragmentById(R.id.fmPanicBuy) as PanicBuyFragment
        // 刷新控件
        (fragmentView.findViewById<View>(R.id.refreshLayout) as RefreshLayout).also {
            it.setEnableRefresh(true)
            it.setEnableLoadMore(true)
            // Mirrors the reload chain in reloadData; materialViewModel is read only when this
            // fires, so initViewModel must have run by then.
            it.setOnRefreshListener {
                // 试用升级
                tryOutUpgradeFragment.loadUpgradeProgress()
                // banner
                bannerFragment.onFragmentVisible()
                // 惊爆秒杀
                panicBuyFragment.reloadData()
                // 列表数据
                materialViewModel.loadQueryPageRec(true)
            }
            it.setOnLoadMoreListener {
                // false requests the next page, which the observer appends instead of replacing.
                materialViewModel.loadQueryPageRec(false)
            }
            refreshLayout = it
        }
        // 缺省页面
        fragmentView.findViewById<View>(R.id.emptyView).also {
            emptyView = it
            recyclerView.emptyView = it
            // Starts hidden; the empty view is attached to the list and is also re-attached by the
            // observer when a page is null.
            it.visibility = View.GONE
        }
        // The first load goes through the refresh listener, which also sets the refresh time via
        // the observer.
        refreshLayout.autoRefresh()
    }
}
