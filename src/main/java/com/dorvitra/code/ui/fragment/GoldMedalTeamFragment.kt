/*
 * Shows a team's gold-medal members in a refreshable, paged list, along with this month's and last
 * month's earnings and a state panel. Pull-to-refresh asks TeamViewModel for the stats and the
 * first page of groups, and load-more asks for the next page. Two LiveData observers then write
 * the results into the views and into GoldTeamAdapter. initView must set mRefreshLayout before
 * loadData, onResume or an observer touches it, because it is lateinit.
 */
package com.dorvitra.code.ui.fragment

import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvitra.code.R
import com.dorvitra.code.adapter.GoldTeamAdapter
import com.dorvitra.code.listener.TeamCountListener
import com.dorvitra.code.model.MyGroupStatsResp
import com.dorvitra.code.model.TeamViewModel
import com.dorvitra.code.model.formatPriceSpan
import com.dorvitra.code.ui.MyTeamActivity
import com.cymerio.achitecture.BaseFragment
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.lang.empty
import com.cymerio.framework.pref.CommonPref
import com.cymerio.ui.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class GoldMedalTeamFragment :BaseFragment(){

    private lateinit var mViewModel: TeamViewModel
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView : EmptyRecyclerView

    private val mAdapter = GoldTeamAdapter()

    /**
     * Stays empty unless the host is a MyTeamActivity with a non-null mTeamId, and is sent
     * unchanged with every load call.
     */
    private var teamId = String.empty()

    /**
     * Stays false until the first onResume, so the first resume does not refresh and each later
     * resume calls autoRefresh.
     */
    private var shown = false

    override fun onResume() {
        super.onResume()
        if (shown) onFragmentShown()
        shown = true
    }

    fun onFragmentShown() {
        mRefreshLayout.autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_gold_medal_team
    }

    override fun initViewModel() {
        super.initViewModel()
        mViewModel = ViewModelProviders.of(this).get(TeamViewModel::class.java)
        // A null response or field falls back to 0.formatPriceSpan(), and the state panel is
        // hidden when goldenCount is null, zero or negative. requireView() throws if a value
        // arrives while the fragment has no view.
        mViewModel.myGroupStats.observe(this, Observer<MyGroupStatsResp> { it ->
            requireView().findViewById<TextView>(R.id.tvGoldTeamThisMonthEarn).text =
                it?.goldenCurrentMonthEarn?.formatPriceSpan() ?: 0.formatPriceSpan()
            requireView().findViewById<TextView>(R.id.tvGoldTeamLastMonthEarn).text =
                it?.goldenLastMonthEarn?.formatPriceSpan() ?: 0.formatPriceSpan()

            requireView().findViewById<ConstraintLayout>(R.id.layoutGoldTeamState).visibility =
                if ((it?.goldenCount ?: 0) <= 0) View.GONE else View.VISIBLE

            // Tab labels reach the activity only for a non-null response and only when the
            // activity implements TeamCountListener.
            if (activity is TeamCountListener && it != null) {
                (activity as TeamCountListener).setTabLabels(it.getTeamTabLabel())
            }
        })
        mViewModel.goldenGroups.observe(this, Observer {
            // Both indicators are finished because either refresh or load-more may have started
            // this request.
            mRefreshLayout.finishRefresh()
            mRefreshLayout.finishLoadMore()
            if (it != null) {
                removeErrorView()
                // A first page replaces the items and a later page is appended. hasMore then
                // decides whether load-more stays enabled.
                if (it.isFirst) {
                    mAdapter.setItems(it.data)
                } else {
                    mAdapter.addItems(it.data)
                }
                mRefreshLayout.setEnableLoadMore(it.hasMore)
            } else {
                //加载出现异常
                if (mAdapter.isEmpty()) {
                    // The error page is shown only while the list is empty, so a failed later page
                    // leaves the loaded items and the load-more setting as they were.
                    requireView().findViewById<ConstraintLayout>(R.id.layoutGoldTeamState).visibility = View.GONE
                    showErrorPage(requireView().findViewById<FrameLayout>(R.id.flContent))
                    mRefreshLayout.setEnableLoadMore(false)
                }
            }
        })
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        if(activity is MyTeamActivity){
            teamId = (activity as MyTeamActivity).mTeamId ?: String.empty()
        }
        // 展示金牌团队收益提示
        if(teamId.isNullOrEmpty()){
            // The income tip is set up only when teamId is empty.
            val tvGoldIncomeTip = rootView.findViewById<TextView>(R.id.tvMyTeamIncomeTip)
            tvGoldIncomeTip.text = Html.fromHtml(getString(R.string.team_income_tip))
            val llIncomeTip = rootView.findViewById<RelativeLayout>(R.id.rlMyTeamIncomeTip)
            val pref = CommonPref.getInstance()
            // Dismissal is stored per user under "gold-" plus LoginUtil.lastUid, so once closed
            // the tip stays hidden for that uid.
            val clicked = pref.getBoolean("gold-${LoginUtil.lastUid}", false)
            llIncomeTip.visibility = if (clicked) View.GONE else View.VISIBLE
            rootView.findViewById<ImageView>(R.id.btnCloseTip).setOnClickListener { v ->
                CommonPref.getInstance().setBoolean("gold-${LoginUtil.lastUid}", true)
                llIncomeTip.visibility = View.GONE
            }

        }
        mRefreshLayout = rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            // Refresh reloads the stats and restarts the list at its first page (true), while
            // load-more (false) fetches the following page.
            setOnRefreshListener {
                mViewModel.loadMyGroupStats(1,teamId)
                mViewModel.loadGoldenGroups(true,teamId)
            }
            setOnLoadMoreListener {
                mViewModel.loadGoldenGroups(false,teamId)
            }
        }
        mRecyclerView = rootView.findViewById<EmptyRecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        rootView.findViewById<View>(R.id.emptyView).apply {
            mRecyclerView.setEmptyView(this)
            visibility = View.GONE
        }

    }

    override fun loadData() {
        super.loadData()
        // The first load goes through the refresh listener, so it sends the same requests as a
        // pull.
        mRefreshLayout.autoRefresh()
    }
}
