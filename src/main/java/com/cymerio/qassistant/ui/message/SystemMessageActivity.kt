/*
 * Shows a paged list of system messages with pull-to-refresh and load-more. onCreate registers an
 * observer on the view model's page LiveData, and afterCreate sets up the list, its divider, click
 * handling and the refresh layout, then calls autoRefresh. Refresh asks the view model for the
 * first page and load-more asks for the next one. Each page comes back through the same observer,
 * which uses isFirst to replace or append rows and hasMore to allow or block further loading. A
 * null page shows the error page only when the list has nothing to show.
 */
package com.cymerio.qassistant.ui.message

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.message.adapter.OnClickItemListener
import com.cymerio.qassistant.ui.message.adapter.SystemMessageAdapter
import com.cymerio.qassistant.ui.message.model.MessageViewModel
import com.cymerio.qassistant.ui.message.model.SystemMsg
import com.cymerio.ui.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_system_message.flContent

/**
 * ARouter registers this activity under the path, so other screens can open it without referencing
 * the class.
 */
@Route(path = "/message/systemMessage")
class SystemMessageActivity : BaseActivity() {

    private lateinit var mRecyclerView: EmptyRecyclerView

    private lateinit var mRefreshLayout: RefreshLayout

    /**
     * Log tag used by the item click handlers.
     */
    private val TAG = "SystemNoticeActivity"

    private val mAdapter = SystemMessageAdapter()

    private lateinit var mViewModel: MessageViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_system_message
    }

    /**
     * Both spinners are stopped on every emission, because the observer cannot tell whether a
     * refresh or a load-more produced it. A null page with rows already listed leaves those rows
     * in place and only stops the spinners.
     */
    private fun observeMessages() {
        mViewModel = ViewModelProviders.of(this).get(MessageViewModel::class.java)
        mViewModel.systemMsgPageLiveData.observe(this, Observer {
            mRefreshLayout.finishRefresh()
            mRefreshLayout.finishLoadMore()
            if (it != null) {
                showErrorPage(null)
                if (it.isFirst) {
                    mAdapter.setData(it.data.toMutableList())
                } else mAdapter.appendData(it.data.toMutableList())
                mRefreshLayout.setEnableLoadMore(it.hasMore)
            } else if (mAdapter.isDataEmpty()) {
                showErrorPage(flContent)
                mRefreshLayout.setEnableLoadMore(false)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model is fetched before super.onCreate, so mViewModel is already assigned for
        // anything super.onCreate runs. LiveData delivers only once the activity is started, so
        // callbacks do not arrive during creation.
        observeMessages()
        super.onCreate(savedInstanceState)
    }

    override fun afterCreate() {
        super.afterCreate()
        mRecyclerView = findViewById(R.id.rvMessages)
        mRecyclerView.isNestedScrollingEnabled = false
        val divider = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        // The !! throws at startup if the divider drawable cannot be resolved.
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.list_item_divider)!!)
        mRecyclerView.addItemDecoration(divider)
        mRecyclerView.layoutManager = LinearLayoutManager(mRecyclerView.context)
        mRecyclerView.adapter = mAdapter
        mAdapter.setListener(object : OnClickItemListener {
            override fun onItemClick(notice: SystemMsg) {
                KLog.instance.info(TAG, "onClick ")
                // A tap hands the message its own link handling, with this activity as the
                // context; a long press only logs.
                notice.goLink(this@SystemMessageActivity)
            }

            override fun onItemLongClick(notice: SystemMsg) {
                KLog.instance.info(TAG, "onLongClick ")
            }
        })
        mRefreshLayout = findViewById<View>(R.id.srlMessages) as RefreshLayout
        mRefreshLayout.setEnableLoadMore(true)
        mRefreshLayout.setEnableRefresh(true)
        mRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // refresh = true requests the first page, whose result arrives with isFirst set
                // and replaces the adapter data.
                mViewModel.querySystemMsg(refresh = true)
            }
        })
        mRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // refresh = false requests the next page, which the observer appends.
                mViewModel.querySystemMsg(refresh = false)
            }
        })

        val mEmptyView = findViewById<View>(R.id.emptyView)
        mRecyclerView.setEmptyView(mEmptyView)
        // The empty view starts hidden and is then attached to the EmptyRecyclerView.
        mEmptyView.visibility = View.GONE
        // autoRefresh starts the refresh animation and fires onRefresh, which triggers the first
        // load.
        mRefreshLayout.autoRefresh()
    }

    override fun onErrorRetry() {
        super.onErrorRetry()
        // Retrying from the error page repeats the same first-page load through the refresh
        // layout.
        mRefreshLayout.autoRefresh()
    }

    override fun getDefaultBarFlags(): Int = 192

}
