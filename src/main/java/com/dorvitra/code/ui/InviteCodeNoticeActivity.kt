/*
 * Shows invite-code notifications as a paged list with pull-to-refresh and load-more, fed by
 * InvitationCodeViewModel. Both gestures call queryInvCodeNotifications: true asks for the first
 * page and false for the next one. All results arrive through one LiveData observer. A first page
 * replaces the list and later pages are appended. findViews must attach the observer before
 * autoRefresh, because the refresh listener reads the lateinit mViewModel.
 */
package com.dorvitra.code.ui

import android.annotation.SuppressLint
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorvitra.code.R
import com.dorvitra.code.adapter.InviteCodeNoticeAdapter
import com.dorvitra.code.model.InvitationCodeViewModel
import com.cymerio.achitecture.BaseActivity
import kotlinx.android.synthetic.main.activity_invite_code_notice.*

@Route(path = "/code/codeNotice")
class InviteCodeNoticeActivity : BaseActivity() {

    lateinit var mViewModel: InvitationCodeViewModel
    private val adapter = InviteCodeNoticeAdapter()

    private fun observeNotices() {
        mViewModel = ViewModelProviders.of(this)[InvitationCodeViewModel::class.java]
        mViewModel.invCodeNotifications.observe(this, Observer {
            // Both indicators are stopped because one LiveData serves both refresh and load-more,
            // and the result does not say which gesture asked for it.
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            if (it != null) {
                showErrorPage(null)
                if (it.isFirst) {
                    // An empty first page still clears old items, turns off load-more and shows
                    // the empty view, then skips the hasMore check.
                    if (it.data.isEmpty()) {
                        adapter.setNotices(it.data)
                        refreshLayout.setEnableLoadMore(false)
                        emptyView.visibility = View.VISIBLE
                        return@Observer
                    }
                    adapter.setNotices(it.data)
                } else {
                    adapter.addNotices(it.data)
                }
                // hasMore from the latest page decides whether scrolling can request another page.
                refreshLayout.setEnableLoadMore(it.hasMore)
            } else if (adapter.isEmpty()) {
                showErrorPage(flContent)
                refreshLayout.setEnableLoadMore(false)
            }
        })
    }

    @SuppressLint("InflateParams")
    override fun findViews() {
        super.findViews()
        refreshLayout.run {
            setEnableRefresh(true)
            setEnableAutoLoadMore(true)
            setOnRefreshListener { mViewModel.queryInvCodeNotifications(true) }
            setOnLoadMoreListener { mViewModel.queryInvCodeNotifications(false) }
        }
        recyclerView.run {
            layoutManager = LinearLayoutManager(context)
            adapter = this@InviteCodeNoticeActivity.adapter
        }
        recyclerView.setEmptyView(emptyView)
        // The empty view starts hidden and is shown only when a first page comes back empty.
        emptyView.visibility = View.GONE
        observeNotices()
        refreshLayout.autoRefresh()
    }

    override fun onErrorRetry() {
        super.onErrorRetry()
        // Retrying reloads from the first page through the same refresh listener.
        refreshLayout.autoRefresh()
    }

    override fun getLayoutId(): Int = R.layout.activity_invite_code_notice

    override fun getDefaultBarFlags(): Int = 192

    override fun initActionBar() {
        super.initActionBar()
        appActionBar?.setTitle(R.string.code_notice_title)
    }
}
