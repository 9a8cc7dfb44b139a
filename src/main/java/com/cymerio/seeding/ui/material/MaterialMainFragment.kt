/*
 * Main material tab showing one paged recommendation list, backed by MaterialViewModel1, with
 * pull-to-refresh and load-more. The resumed flag tracks whether the tab is showing. It gates the
 * exposure report on resume and the jump to login on logout. EventBus is registered between
 * onCreateView and onDestroyView. Login events, and sticky logout-return events that report a
 * logout, clear the list and reload it from page one. DownloadViewModel only closes the progress
 * dialog when a download succeeds.
 */
package com.cymerio.seeding.ui.material

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.achitecture.MainTabFragment
import com.cymerio.component.auth.event.LoginSuccessEvent
import com.cymerio.component.auth.event.LogoutEvent
import com.cymerio.component.auth.event.LogoutReturnEvent
import com.cymerio.framework.statstics.StatisticsReporter
import com.cymerio.http.PageResult
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.material.adapter.MaterialAdapter
import com.cymerio.seeding.ui.material.adapter.OnClickMaterialListener
import com.cymerio.seeding.ui.material.model.SpuSumInfo
import com.cymerio.seeding.ui.material.viewmodel.MaterialViewModel1
import com.cymerio.seeding.ui.viewmodel.DownloadViewModel
import com.cymerio.ui.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/material/main")
class MaterialMainFragment : MainTabFragment() {

    companion object

    /**
     * Passed to setupImmersionBar in onShowWithBarFlags.
     */
    private val requestCode: Int = 0xc0

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    /**
     * Goes through the refresh listener, so the list reloads from the first page with the spinner
     * shown.
     */
    fun refreshData() {
        refreshLayout.autoRefresh()
    }

    private lateinit var emptyView: View
    private lateinit var refreshLayout: RefreshLayout
    private lateinit var recyclerView: EmptyRecyclerView
    private lateinit var materialViewModel: MaterialViewModel1

    /**
     * Set true by onTabSelected or onShowWithBarFlags and false by onTabUnselected; it starts
     * false until one of these runs.
     */
    private var resumed = false

    private val adapter = MaterialAdapter()

    override fun onTabSelected() {
        resumed = true
        reportRecommendExposure()
    }

    fun onShowWithBarFlags() {
        resumed = true
        if (activity is BaseActivity) {
            (activity as BaseActivity).setupImmersionBar(requestCode)
        }
    }

    override fun onTabUnselected() {
        resumed = false
    }

    /**
     * 上报推荐页面到推荐列表
     */
    fun reportRecommendExposure() {
        StatisticsReporter.report("ev_day_recommend")
    }

    /**
     * Sticky, so a LogoutReturnEvent posted before registration is still delivered when register
     * runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun logoutAgainCheckAccount(logoutReturnEvent: LogoutReturnEvent) {
        // Removing the sticky event makes it handled once, instead of being delivered again to
        // later registrations.
        EventBus.getDefault().removeStickyEvent(logoutReturnEvent)
        if (logoutReturnEvent.isLogout) {
            adapter.clearMaterials()
            // If autoRefresh cannot start a refresh, the first page is requested directly so the
            // cleared list is refilled either way.
            if (!refreshLayout.autoRefresh()) materialViewModel.loadQueryPageRec(true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: LoginSuccessEvent) {
        // A new account's list replaces the old one, so items are cleared before the first-page
        // reload.
        adapter.clearMaterials()
        if (!refreshLayout.autoRefresh()) materialViewModel.loadQueryPageRec(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        // Only the visible tab opens the login screen, so a logout while the tab is hidden does
        // not navigate.
        if (resumed) {
            ARouter.getInstance().build("/login/login").navigation()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val stateAndView = super.onCreateView(inflater, container, savedInstanceState)
        // 注册事件监听
        EventBus.getDefault().register(this)
        return stateAndView
    }

    override fun onDestroyView() {
        // 注销事件监听
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private lateinit var materialNumView: TextView//当前界面素材已经被加载过多少了

    override fun onResume() {
        super.onResume()
        // Resuming the host reports exposure only while this tab is the selected one.
        if (resumed) reportRecommendExposure()
    }

    override fun getLayoutId(): Int = R.layout.fragment_material_main

    override fun initData() {
        super.initData()
        adapter.setClickListener(object : OnClickMaterialListener {
        })
    }

    override fun initViewModel() {
        super.initViewModel()
        materialViewModel = ViewModelProviders.of(this).get(MaterialViewModel1::class.java)
        // Unlike the hot-sale tab, a first page here replaces the items without recording any
        // refresh time.
        materialViewModel.spuPage.observe(this, Observer<PageResult<SpuSumInfo>?> {
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            if (null == it) {
                recyclerView.emptyView = emptyView
                return@Observer
            }
            if (it.isFirst) adapter.replaceMaterials(it.data)
            else adapter.addMaterials(it.data)
            refreshLayout.setEnableLoadMore(it.hasMore)
        })
        downloadViewModel = ViewModelProviders.of(this).get(DownloadViewModel::class.java)
        // Only success closes the progress dialog; no failure path is observed here.
        downloadViewModel.success.observe(this, Observer {
            dismissProgressDialog()
        })
    }

    override fun initView(fragmentView: View) {
        super.initView(fragmentView)
        // Non-null cast, so it throws if the layout lacks tvLoadMaterialNum.
        materialNumView = fragmentView.findViewById<View>(R.id.tvLoadMaterialNum) as TextView

        fragmentView.findViewById<TextView>(R.id.searchText).setOnClickListener { ARouter.getInstance().build("/search/goods").navigation() }
        // 列表数据
        fragmentView.findViewById<EmptyRecyclerView>(R.id.recyclerView).also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
            recyclerView = it
        }
        // 刷新控件
        (fragmentView.findViewById<View>(R.id.refreshLayout) as RefreshLayout).also {
            it.setEnableRefresh(true)
            it.setEnableLoadMore(true)
            it.setOnRefreshListener {
                materialViewModel.loadQueryPageRec(true)
            }
            it.setOnLoadMoreListener {
                materialViewModel.loadQueryPageRec(false)
            }
            refreshLayout = it
        }
        // 缺省页面
        fragmentView.findViewById<View>(R.id.emptyView).also {
            emptyView = it
            recyclerView.emptyView = it
            it.visibility = View.GONE
        }
        // The initial load runs through the refresh listener, so materialViewModel must be set
        // before the refresh fires.
        refreshLayout.autoRefresh()
    }

    fun getPageName(): String {
        return "MaterialMainFragment"
    }

    /**
     * Assigned in initViewModel; accessing it earlier throws.
     */
    private lateinit var downloadViewModel: DownloadViewModel
}
