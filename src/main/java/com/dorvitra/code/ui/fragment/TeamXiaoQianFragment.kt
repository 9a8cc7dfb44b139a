/*
 * Shows a team statistics header and a paged member list, both fed by LiveData on TeamViewModel
 * that are observed in initViewModel. Pull-to-refresh reloads the stats and the first list page,
 * while load-more fetches only the next list page. Each list result replaces or extends the
 * adapter and toggles load-more, and a null result on an empty list shows an error page. teamId is
 * read from a MyTeamActivity host: when it is null or empty, a dismissible tip banner appears, and
 * the value is always sent to the loads as the keyword. loadData calls autoRefresh, which relies
 * on refreshLayout being set in findViews.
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

import com.alibaba.android.arouter.launcher.ARouter
import com.dorvitra.code.R
import com.dorvitra.code.adapter.FansOrTeamOrderAdapter
import com.dorvitra.code.listener.TeamCountListener
import com.dorvitra.code.model.TeamViewModel
import com.dorvitra.code.model.formatPriceSpan
import com.dorvitra.code.ui.MyTeamActivity
import com.cymerio.achitecture.BaseFragment
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.lang.empty
import com.cymerio.framework.pref.CommonPref
import com.cymerio.ui.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class TeamXiaoQianFragment : BaseFragment() {
    private lateinit var viewModel: TeamViewModel
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: EmptyRecyclerView
    private val adapter = FansOrTeamOrderAdapter()
    /**
     * Replaced only when the host is MyTeamActivity; loads receive an empty string when it is
     * null.
     */
    private var teamId: String? = String.empty

    override fun getLayoutId(): Int = R.layout.fragment_team_xiaoqian

    override fun initViewModel() {
        super.initViewModel()
        viewModel = ViewModelProviders.of(this)[TeamViewModel::class.java]

        // Null stats fall back to zeros, so the order count shows "0" and each earnings field
        // shows 0 formatted as a price.
        viewModel.myGroupStats.observe(this, Observer {
            requireView().findViewById<TextView>(R.id.tvTodayOrderNum).text =
                    it?.todayOrderCount?.toString() ?: "0"

            requireView().findViewById<TextView>(R.id.tvTodayEarn).text =
                    if (it == null) 0.formatPriceSpan() else it.todayEarn.formatPriceSpan()

            requireView().findViewById<TextView>(R.id.tvThisMonthEarn).text =
                    if (it == null) 0.formatPriceSpan() else it.currentMonthEarn.formatPriceSpan()

            requireView().findViewById<TextView>(R.id.tvLastMonthEarn).text =
                    if (it == null) 0.formatPriceSpan() else it.lastMonthEarn.formatPriceSpan()

            requireView().findViewById<ConstraintLayout>(R.id.layoutTeamState).visibility =
                    if ((it?.normalCount ?: 0) > 0) View.VISIBLE else View.GONE

            // Tab labels go to the host only when it implements TeamCountListener and stats are
            // non-null.
            if (activity is TeamCountListener && it != null) {
                (activity as TeamCountListener).setTabLabels(it.getTeamTabLabel())
            }
        })

        viewModel.fansDetails.observe(this, Observer {
            // Both finish calls run on every result, so the spinner stops after success or
            // failure, whichever action started it.
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()

            if (it != null) {
                removeErrorView()

                // A first page replaces the adapter's items, and later pages are appended.
                if (it.isFirst) {
                    adapter.setItems(it.data)
                } else {
                    adapter.addItems(it.data)
                }

                // Load-more stays enabled only while the result reports more pages.
                refreshLayout.setEnableLoadMore(it.hasMore)
            } else if (adapter.isEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.layoutTeamState).visibility =
                        View.GONE

                showErrorPage(requireView().findViewById<FrameLayout>(R.id.flContent))

                refreshLayout.setEnableLoadMore(false)
            }
        })
    }

    override fun findViews(rootView: View) {
        super.findViews(rootView)
        if (activity is MyTeamActivity) {
            teamId = (activity as MyTeamActivity).mTeamId
        }

        if (teamId.isNullOrEmpty()) {
            // 显示收益说明文案
            rootView.findViewById<TextView>(R.id.tvMyTeamIncomeTip).apply {
                text = Html.fromHtml(getString(R.string.team_income_tip))
            }
            val rlMyTeamIncomeTip = rootView.findViewById<RelativeLayout>(R.id.rlMyTeamIncomeTip)
            // The dismissal flag is keyed by the last uid, e.g. "team-42", so each account keeps
            // the tip until it closes it once.
            rlMyTeamIncomeTip.visibility =
                    if (CommonPref.getInstance().getBoolean("team-${LoginUtil.lastUid}", false)) View.GONE
                    else View.VISIBLE

            rootView.findViewById<ImageView>(R.id.btnCloseTip).setOnClickListener {
                CommonPref.getInstance().setBoolean("team-${LoginUtil.lastUid}", true)
                rlMyTeamIncomeTip.visibility = View.GONE
            }
        }

        rootView.findViewById<TextView>(R.id.btnInviteNow).setOnClickListener {
            ARouter.getInstance().build("/invite/posters").navigation(it.context)
        }

        refreshLayout = rootView.findViewById(R.id.refreshLayout)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        // The first stats argument is 0, and the list request restarts from the first page.
        refreshLayout.setOnRefreshListener {
            viewModel.loadMyGroupStats(0, teamId ?: String.empty())
            viewModel.loadFansDetailsFiltered(refresh = true, keyword = teamId ?: String.empty())
        }

        refreshLayout.setOnLoadMoreListener {
            viewModel.loadFansDetailsFiltered(refresh = false, keyword = teamId ?: String.empty())
        }

        recyclerView = rootView.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = this.adapter

        val emptyView = rootView.findViewById<View>(R.id.emptyView)
        // The empty view starts hidden and the recycler view is handed control of it.
        recyclerView.setEmptyView(emptyView)
        emptyView.visibility = View.GONE
    }

    override fun loadData() {
        super.loadData()
        autoRefresh()
    }

    /**
     * refreshLayout is lateinit, so calling this before findViews throws
     * UninitializedPropertyAccessException.
     */
    fun autoRefresh() {
        refreshLayout.autoRefresh()
    }
}
