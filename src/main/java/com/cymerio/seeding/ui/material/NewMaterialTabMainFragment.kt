/*
 * Hosts the material main tab: an app bar with search, an optional news bar, try-out upgrade and
 * banner child fragments, a pull-to-refresh layout, and a ViewPager of pages tied to a
 * TabLayoutEx. findViews must run before the other methods, because it creates the page adapter
 * and looks up every view and child fragment they use. Pull-to-refresh, login, a logout-return
 * event and becoming visible again each reload upgrade progress, the banner and the current page.
 * tabVisible is set by the host's tab callbacks and decides whether onResume refreshes and whether
 * a logout opens the login page.
 */
package com.cymerio.seeding.ui.material

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutEx
import com.cymerio.seeding.ui.banner.BannerFragment
import com.cymerio.seeding.ui.upgrade.TryOutUpgradeFragment
import com.cymerio.achitecture.BaseActivity
import com.cymerio.achitecture.BaseFragment
import com.cymerio.achitecture.MainTabFragment
import com.cymerio.component.auth.event.LoginSuccessEvent
import com.cymerio.component.auth.event.LogoutEvent
import com.cymerio.component.auth.event.LogoutReturnEvent
import com.cymerio.framework.log.KLog
import com.cymerio.framework.statstics.StatisticsReporter
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.material.adapter.NewMaterialTabMainAdapter
import com.cymerio.seeding.ui.material.utils.RefreshUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/material/newTabMain")
class NewMaterialTabMainFragment : MainTabFragment(), OnMaterialRefreshListener {

    private lateinit var pageAdapter: NewMaterialTabMainAdapter
    private lateinit var viewPager: ViewPager
    private lateinit var appBarLayout: AppBarLayout
    private var refreshLayout: SmartRefreshLayout? = null
    private var tryOutUpgradeFragment: TryOutUpgradeFragment? = null
    private var bannerFragment: BannerFragment? = null
    private lateinit var tabLayout: TabLayoutEx
    /**
     * Changed only by the host tab callbacks, never by the inner TabLayoutEx.
     */
    private var tabVisible = false
    /**
     * Bound to the main looper so the delayed refresh timeout touches the refresh layout on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val statusBarStyle = 192

    companion object {
        const val TAG = "NewMaterialTabMainFragment"
    }

    fun reportDayRecommendEvent() {
        StatisticsReporter.report("ev_day_recommend")
    }

    /**
     * Upgrade progress always reloads, but the banner and page reload only when RefreshUtil
     * reports stale data. After the app bar offset is reset, autoRefresh returning true means the
     * layout starts a refresh and runs the listener set in findViews, which does the same reloads.
     * Any other result, or a null layout, reloads them directly here.
     */
    fun onVisibleRefresh() {
        tryOutUpgradeFragment?.loadUpgradeProgress()
        val hotTopicUpdate = RefreshUtil.isTodayHotStale()
        if (hotTopicUpdate) {
            KLog.info(TAG, "NewMaterialTabMainFragment 刷新过1个小时，再次可见刷新数据")
            resetAppBarOffset()
            if (refreshLayout?.autoRefresh() != true) {
                bannerFragment?.onFragmentVisible()
                pageAdapter.refreshFragment(viewPager.currentItem)
            }
        }
    }
    override fun onTabSelected() {
        tabVisible = true
        (activity as? BaseActivity)?.setupImmersionBar(statusBarStyle)
        // The host can select this tab before findViews has created the adapter. The status bar
        // style and tabVisible are still applied in that case, and only the data check is skipped.
        if (!isAdded || !::pageAdapter.isInitialized) {
            return
        }
        KLog.info(TAG, "NewMaterialTabMainFragment 切换Tab检查数据刷新")
        onVisibleRefresh()
    }

    override fun onTabUnselected() {
        tabVisible = false
    }
    /**
     * Reloads only the current page with no staleness check, and expects findViews to have run.
     */
    override fun onReloadSelected() {
        tabVisible = true
        pageAdapter.refreshFragment(viewPager.currentItem)
        reportDayRecommendEvent()
    }

    fun resetAppBarOffset() {
        // Assumes the app bar sits directly in a CoordinatorLayout. If its behavior is missing or
        // of another type, nothing changes. An offset of 0 puts the bar back at its unscrolled
        // position.
        val behavior = (appBarLayout.layoutParams as CoordinatorLayout.LayoutParams).behavior
        if (behavior is AppBarLayout.Behavior && behavior.topAndBottomOffset != 0) {
            behavior.topAndBottomOffset = 0
        }
    }

    fun onLazyInit() {
    }

    fun onLazyDestroy() {
    }

    fun getPageName(): String {
        return TAG
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_material_tab_main
    }

    /**
     * Throws if the fragment is not attached to a context.
     */
    fun createPageAdapter() {
        pageAdapter = NewMaterialTabMainAdapter(context!!, childFragmentManager)
    }

    override fun findViews(rootView: View) {
        super.findViews(rootView)
        createPageAdapter()
        rootView.findViewById<TextView>(R.id.searchText).setOnClickListener {
            ARouter.getInstance().build("/search/goods").navigation()
        }

        // The route is resolved twice: once to test that the news module answers, and again to get
        // the fragment instance that is added. commitAllowingStateLoss keeps the add from throwing
        // if state was already saved.
        if (ARouter.getInstance().build("/news/newsBar").navigation() != null) {
            childFragmentManager.beginTransaction()
                .add(R.id.flNewsFragment, ARouter.getInstance().build("/news/newsBar").navigation() as BaseFragment)
                .commitAllowingStateLoss()
        }
        appBarLayout = rootView.findViewById(R.id.appBarLayout)

        (childFragmentManager.findFragmentById(R.id.fmTryOutUpgrade) as TryOutUpgradeFragment).apply {
            tryOutUpgradeFragment = this
        }
        (childFragmentManager.findFragmentById(R.id.fmBanner) as BannerFragment).apply {
            bannerFragment = this
        }

        refreshLayout = rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setEnableLoadMore(false)
            setEnableRefresh(true)
            // Does not stop the spinner itself. That happens through finishRefreshing or through
            // the timeout below.
            setOnRefreshListener { _ ->
                tryOutUpgradeFragment?.loadUpgradeProgress()
                bannerFragment?.onFragmentVisible()
                pageAdapter.refreshFragment(viewPager.currentItem)
                // Stop the refresh animation if it has not been finished within 10 seconds
                this@NewMaterialTabMainFragment.handler.postDelayed({
                    refreshLayout?.finishRefresh()
                }, 10000)
            }
        }

        viewPager = rootView.findViewById<ViewPager>(R.id.tabViewPager).apply {
            // Keeps up to six pages on each side of the current one alive, so switching tabs does
            // not recreate them.
            offscreenPageLimit = 6
            adapter = pageAdapter
        }

        tabLayout = rootView.findViewById(R.id.tabLayout)
        // Recolors the custom tab view on each selection change: the selected tab gets the
        // c_FF1F35 title and a white tip, and an unselected tab gets grey tones.
        tabLayout.addOnTabSelectedListener(object : TabLayoutEx.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.run {
                    val tvMaterialTabTitle = this.findViewById<TextView>(R.id.tvMaterialTabTitle)
                    val tvMaterialTabTip = this.findViewById<TextView>(R.id.tvMaterialTabTip)
                    tvMaterialTabTitle.setTextColor(tabLayout.resources.getColor(R.color.c_FF1F35))
                    tvMaterialTabTip.setTextColor(tabLayout.resources.getColor(R.color.white))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.run {
                    val tvMaterialTabTitle = this.findViewById<TextView>(R.id.tvMaterialTabTitle)
                    val tvMaterialTabTip = this.findViewById<TextView>(R.id.tvMaterialTabTip)
                    tvMaterialTabTitle.setTextColor(tabLayout.resources.getColor(R.color.c_666666))
                    tvMaterialTabTip.setTextColor(tabLayout.resources.getColor(R.color.c_ACACAC))
                }
            }

        })
        // Rebuilds the tabs from the adapter and drops any custom views, so initTabViews must come
        // after this call.
        tabLayout.setupWithViewPager(viewPager)
        initTabViews()
    }

    /**
     * Tab 0 is colored by hand because it was already selected before its custom view existed, so
     * the listener never styled it.
     */
    fun initTabViews() {
        for (i in 0 until tabLayout.tabCount) {
            tabLayout.getTabAt(i)?.run {
                setCustomView(pageAdapter.createTabView(i))
            }
        }
        tabLayout.getTabAt(0)
        tabLayout.getTabAt(0)?.customView?.run {
            val tvMaterialTabTitle = this.findViewById<TextView>(R.id.tvMaterialTabTitle)
            val tvMaterialTabTip = this.findViewById<TextView>(R.id.tvMaterialTabTip)
            tvMaterialTabTitle.setTextColor(this@NewMaterialTabMainFragment.resources.getColor(R.color.c_FF1F35))
            tvMaterialTabTip.setTextColor(this@NewMaterialTabMainFragment.resources.getColor(R.color.white))
        }
    }

    /**
     * Implements OnMaterialRefreshListener and stops the pull-to-refresh animation. It does
     * nothing if the layout was never found.
     */
    override fun finishRefreshing() {
        refreshLayout?.finishRefresh()
    }

    /**
     * Sticky, so a LogoutReturnEvent posted earlier is delivered when this fragment registers.
     * Removing it keeps the event from being delivered again on a later registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun logoutAgainCheckAccount(logoutReturnEvent: LogoutReturnEvent) {
        EventBus.getDefault().removeStickyEvent(logoutReturnEvent)

        if (logoutReturnEvent.isLogout) {
            tryOutUpgradeFragment?.loadUpgradeProgress()
            bannerFragment?.onFragmentVisible()
            pageAdapter.refreshFragment(viewPager.currentItem)
        }
    }

    /**
     * Registering here and unregistering in onDestroyView limits event delivery to the view's
     * lifetime. This fragment registers again each time its view is recreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        EventBus.getDefault().register(this)
        return view
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: LoginSuccessEvent) {
        tryOutUpgradeFragment?.loadUpgradeProgress()
        bannerFragment?.onFragmentVisible()
        pageAdapter.refreshFragment(viewPager.currentItem)
    }

    /**
     * Opens the login page only while this tab is visible, so a hidden tab does not start
     * navigation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        if (tabVisible) {
            ARouter.getInstance().build("/login/login").navigation()
        }
    }

    /**
     * Only a visible tab reports the event and runs the staleness check when resumed.
     */
    override fun onResume() {
        super.onResume()
        if (tabVisible) {
            reportDayRecommendEvent()
            onVisibleRefresh()
        }
    }
}
