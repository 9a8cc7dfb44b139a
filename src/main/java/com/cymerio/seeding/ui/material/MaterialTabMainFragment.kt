/*
 * Hosts the material tabs: a ViewPager filled by MaterialTabMainAdapter and linked to a
 * TabLayoutEx whose selected tab text gets a different style. Whenever the host tab is selected or
 * shown, a login succeeds, or a sticky LogoutReturnEvent reports a logout, the adapter is asked to
 * refresh its child fragments. isTabSelected, set by onTabShown and onTabSelected and cleared by
 * onTabUnselected, gates exposure reports on resume and the jump to the login page on logout. The
 * EventBus subscription lasts from onCreateView to onDestroyView.
 */
package com.cymerio.seeding.ui.material

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutEx
import com.cymerio.achitecture.BaseActivity
import com.cymerio.achitecture.MainTabFragment
import com.cymerio.component.auth.event.LoginSuccessEvent
import com.cymerio.component.auth.event.LogoutEvent
import com.cymerio.component.auth.event.LogoutReturnEvent
import com.cymerio.framework.log.KLog
import com.cymerio.framework.statstics.StatisticsReporter
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.material.adapter.MaterialTabMainAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/material/tabMain")
class MaterialTabMainFragment : MainTabFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_material_tab_main

    private lateinit var mPageAdapter: MaterialTabMainAdapter

    private lateinit var mTabLayout: TabLayoutEx

    private lateinit var mViewPager: ViewPager

    // 本Tab显示时传给宿主BaseActivity的标识
    private val tabId = 192

    override fun getTabName(): String = "MaterialTabMainFragment"

    companion object{

    }
    /**
     * Starts false, so nothing is reported on resume and no login page opens until a selection
     * callback has run.
     */
    private var isTabSelected = false

    fun onFirstVisible() {
    }

    fun onInvisible() {
    }

    fun onTabShown() {
        isTabSelected = true
        (activity as? BaseActivity)?.setupImmersionBar(tabId)
        // onTabShown can arrive before findViews has created the adapter; the check skips the
        // refresh in that case.
        if(isAdded && this::mPageAdapter.isInitialized){
            KLog.info("MaterialTabMainFragment","MaterialTabMainFragment 切换Tab检查数据刷新")
            mPageAdapter.refreshFragments()
        }
    }

    override fun onTabSelected() {
        isTabSelected = true
        // Each selection both refreshes the child pages and counts one exposure.
        mPageAdapter.refreshFragments()
        reportExposure()
    }

    override fun onTabUnselected() {
        isTabSelected = false
    }

    private fun reportExposure() {
        StatisticsReporter.instance.report("ev_day_recommend")
    }

    fun initArgs() {
        // Must run before the ViewPager gets its adapter; context!! needs the fragment attached,
        // and using childFragmentManager makes the pages children of this fragment.
        mPageAdapter = MaterialTabMainAdapter(context!!, childFragmentManager)
    }


    override fun findViews(rootView: View) {
        super.findViews(rootView)
        initArgs()
        mViewPager = rootView.findViewById<ViewPager>(R.id.vpMainGwcContent).apply {
            // ViewPager raises limits below 1 to 1, so neighbouring pages are still kept alive.
            offscreenPageLimit = 0
            adapter = mPageAdapter
        }
        mTabLayout = rootView.findViewById<TabLayoutEx>(R.id.material_tab).also {
            it.addOnTabSelectedListener(object : TabLayoutEx.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {
                    // Reselecting a tab applies the selected style again.
                    onTabSelected(tab)
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Finds the tab text by view index: child 0 of the tab layout holds one view
                    // per tab, and child 1 of each tab view is cast to TextView, so a different
                    // tab view structure makes these casts fail.
                    val tabLayout = it.getChildAt(0) as LinearLayout
                    val tabView = tabLayout.getChildAt(tab.position) as LinearLayout
                    val textMsg = tabView.getChildAt(1) as TextView
                    // setTextAppearance(int) exists only from API 23, so older devices keep the
                    // default text style.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        textMsg.setTextAppearance(R.style.TabLayoutTextStyle)
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    val tabLayout = it.getChildAt(0) as LinearLayout
                    val tabView = tabLayout.getChildAt(tab.position) as LinearLayout
                    val textMsg = tabView.getChildAt(1) as TextView
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        textMsg.setTextAppearance(R.style.TabLayoutTextStyleNormal)
                    }
                }
            })
        }
        mTabLayout.getTabAt(0)
        // Links tabs and pages so selecting either one moves the other; the tabs are built from
        // the adapter's pages.
        mTabLayout.setupWithViewPager(mViewPager)
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun logoutAgainCheckAccount(logoutReturnEvent: LogoutReturnEvent) {
        // Removing the sticky event means it is handled once and is not delivered again at the
        // next register.
        EventBus.getDefault().removeStickyEvent(logoutReturnEvent)
        if (logoutReturnEvent.isLogout) {
            //重新拉一下数据
            mPageAdapter.refreshFragments()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var rootView = super.onCreateView(inflater, container, savedInstanceState)
        // Any pending sticky LogoutReturnEvent is delivered at this registration, after
        // super.onCreateView has returned.
        EventBus.getDefault().register(this)
        return rootView
    }

    override fun onDestroyView() {
        // Unregistering with the view stops events once it is torn down; the next onCreateView
        // registers again.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: LoginSuccessEvent) {
        //登录成功，重新拉取数据
        mPageAdapter.refreshFragments()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        // Only the selected host tab opens the login page, so a logout while this tab is off
        // screen does not navigate.
        if (isTabSelected) {
            ARouter.getInstance().build("/login/login").navigation() //退出登录时跳转至登录页面
        }
    }

    override fun onResume() {
        super.onResume()
        // On resume an exposure is counted only while this tab is selected, on top of the one
        // counted at each selection.
        if (isTabSelected) {
            reportExposure()
        }
    }
}
