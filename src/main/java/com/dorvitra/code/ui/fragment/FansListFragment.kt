/*
 * Shows a paged list of invited fans plus their total and formal counts, fed by
 * InvitationCodeViewModel. initData creates the view model and observes its two results, findViews
 * wires the refresh layout and list, and loadData starts an automatic refresh. A refresh asks for
 * the counts and the first page; a load-more asks for the next page only. Each page result closes
 * both spinners, then replaces or appends rows, or shows the error page when nothing has loaded
 * yet.
 */
package com.dorvitra.code.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvitra.code.R
import com.dorvitra.code.adapter.MyFansAdapter
import com.dorvitra.code.model.InvitationCodeViewModel
import com.cymerio.achitecture.BaseFragment
import com.cymerio.ui.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_fans_list.*

class FansListFragment : BaseFragment() {
    private lateinit var mViewModel: InvitationCodeViewModel
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView: EmptyRecyclerView
    private lateinit var mEmptyView: View
    private val mAdapter = MyFansAdapter()

    override fun getLayoutId() = R.layout.fragment_fans_list

    override fun onErrorPageClick() {
        super.onErrorPageClick()
        // Retrying replays the refresh listener, so both the counts and the first page are
        // requested again.
        mRefreshLayout.autoRefresh()
    }

    override fun findViews(rootView: View) {
        super.findViews(rootView)
        with(rootView) {
            val btnInviteNow = this.findViewById<TextView>(R.id.btnInviteNow)
            btnInviteNow.setOnClickListener { _ ->
                ARouter.getInstance().build("/invite/posters").navigation(btnInviteNow.context)
            }

            with(this.findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
                setEnableRefresh(true)
                setEnableLoadMore(true)
                setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(it: RefreshLayout) {
                        mViewModel.queryInvitedSellerNumber()
                        mViewModel.queryInvitedSellers(true)
                    }
                })
                setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore(it: RefreshLayout) {
                        // Unlike refresh, load-more requests only the seller list, passing false,
                        // and leaves the counts untouched.
                        mViewModel.queryInvitedSellers(false)
                    }
                })
                // Kept so loadData, onErrorPageClick and the observers can drive this layout; each
                // throws if used before findViews has run.
                mRefreshLayout = this
            }

            with(this.findViewById<EmptyRecyclerView>(R.id.recyclerView)) {
                layoutManager = LinearLayoutManager(context)
                adapter = this@FansListFragment.mAdapter
                mRecyclerView = this
            }

            mEmptyView = this.findViewById(R.id.emptyView)
            mRecyclerView.setEmptyView(mEmptyView)
            // Attached as the list's empty view, then set GONE so it starts hidden.
            mEmptyView.visibility = View.GONE
        }
    }

    override fun loadData() {
        super.loadData()
        mRefreshLayout.autoRefresh()
    }

    override fun initData() {
        super.initData()
        mViewModel = ViewModelProviders.of(this).get(InvitationCodeViewModel::class.java)
        mViewModel.invitedSellerNumber.observe(this, Observer {
            // A null result shows "0" for both counts; the count row shows only when total is
            // above zero, e.g. total 4 and formal 1 shows the row, total 0 hides it.
            tvMyFansTotalNum.text = it?.total?.toString() ?: "0"
            tvFormalFansNum.text = it?.formal?.toString() ?: "0"
            layoutFansCount.visibility = if ((it?.total ?: 0) > 0) View.VISIBLE else View.GONE
        })
        mViewModel.invitedSellers.observe(this, Observer {
            // Both spinners are finished whichever request produced this result, since one
            // observer serves refresh and load-more.
            mRefreshLayout.finishLoadMore()
            mRefreshLayout.finishRefresh()
            if (it != null) {
                removeErrorView()
                // isFirst replaces the rows, otherwise the page is appended; hasMore then turns
                // load-more on or off.
                if (it.isFirst) mAdapter.setFans(it.data) else mAdapter.addFans(it.data)
                mRefreshLayout.setEnableLoadMore(it.hasMore)
            } else {
                // A null result with rows already shown keeps them and shows no error; only an
                // empty list switches to the error page, with load-more off until a retry brings a
                // page back.
                if (mAdapter.isEmpty()) {
                    showErrorPage(flContent)
                    mRefreshLayout.setEnableLoadMore(false)
                }
            }
        })
    }
}
