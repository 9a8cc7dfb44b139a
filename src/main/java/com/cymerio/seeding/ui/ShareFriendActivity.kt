/*
 * Lists articles for one goods id in a pull-to-refresh list and shares the goods to WeChat friends
 * through the share service. The id is injected from the launch intent before super.onCreate runs.
 * onCreate then registers the WeChat API and preloads share info, and afterCreate wires up the
 * list and starts the first refresh. Each page result from ArticlesViewModel either replaces or
 * extends the adapter data. A share click shows ShareFriendDialogFragment at once if share info is
 * ready; otherwise it reloads that info, and the dialog or an error toast follows in
 * onShareInfoReloaded.
 */
package com.cymerio.seeding.ui

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.share.IShareFriendService
import com.cymerio.component.share.IShareReportService
import com.cymerio.component.share.OnReloadShareInfoListener
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.framework.statstics.StatisticsReporter
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.adapter.OnShareFriendClickListener
import com.cymerio.seeding.ui.adapter.ShareFriendAdapter
import com.cymerio.seeding.ui.dialog.ShareFriendDialogFragment
import com.cymerio.seeding.ui.share.ShareGoodsViewModel
import com.cymerio.seeding.ui.viewmodel.ArticlesViewModel
import com.cymerio.share.WxShareApi
import com.cymerio.widget.toast.ToastUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_share_friend_zc.*
import java.util.UUID

@Route(path = "/share/friend")
class ShareFriendActivity : BaseActivity(), OnShareFriendClickListener, OnReloadShareInfoListener {
    private lateinit var articlesViewModel: ArticlesViewModel
    private lateinit var shareGoodsViewModel: ShareGoodsViewModel
    private var friendService: IShareFriendService? = null

    @Autowired(name = "goods_id")
    @JvmField
    var mGoodsId: String = ""
    /**
     * Set by each onShareClick and sent later in the extras report of shareMiniProgram.
     */
    var zcId: String = String.empty()

    private val adapter = ShareFriendAdapter()
    private val wxShareApi = WxShareApi()

    private fun initViewModels() {
        articlesViewModel = ViewModelProviders.of(this).get(ArticlesViewModel::class.java)
        // A first page replaces the adapter data and later pages append to it. Load more stays
        // enabled only while hasMore is true. A null result shows the error page inside flContent.
        articlesViewModel.pagedArticles.observe(this, Observer { result ->
            result?.let {
                if (result.isFirst) {
                    adapter.setData(result.data)
                    // An empty first page goes straight to the goods share flow.
                    if (result.isEmpty()) {
                        showShareDialog()
                    }
                } else {
                    adapter.addArticles(result.data)
                }
                refreshLayout.setEnableLoadMore(result.hasMore)
                hideErrorPage()
            } ?: showErrorPage(findViewById(R.id.flContent))
        })
        // Any state change ends both the refresh and the load-more animation, whichever one was
        // running.
        articlesViewModel.requestState.observe(this, Observer {
            refreshLayout.finishLoadMore()
            refreshLayout.finishRefresh()
        })
        shareGoodsViewModel = ViewModelProviders.of(this).get(ShareGoodsViewModel::class.java)
    }

    private fun reportWxFriendsClick() {
        StatisticsReporter.instance.report("ev_click_wx_friends",mapOf("spuId" to mGoodsId))
    }

    fun shareMiniProgram() {
        // The same random id goes to shareContent and, as share_action, to the extras report,
        // which links the two.
        val luckyBagId = UUID.randomUUID().toString()
        friendService?.shareContent(wxShareApi, luckyBagId)
        reportWxFriendsClick()

        val reportService = ARouter.getInstance().navigation(IShareReportService::class.java)
        // parseInt throws NumberFormatException on an empty or non-numeric id.
        reportService.shareGoodsReport(Integer.parseInt(mGoodsId))
        reportService.reportShareExtras(mapOf(
                "action" to "SHARE_MINI_PROGRAM",
                "spu" to mGoodsId,
                "zcid" to zcId,
                "share_action" to luckyBagId))
    }


    private fun showShareDialog() {
        // With an empty goods id, nothing is fetched.
        if (mGoodsId.isNotEmpty()) {
            shareGoodsViewModel.fetchSpuAndShare(mGoodsId.toIntOrZero(),
                    String.empty(),
                    String.empty(),
                    this@ShareFriendActivity.supportFragmentManager)
        }
    }

    /**
     * Called back after reloadShareInfo was given this activity as its listener. It closes the
     * progress dialog opened in onShareClick.
     */
    override fun onShareInfoReloaded(success: Boolean) {
        dismissProgressDialog()
        if (success) {
            ShareFriendDialogFragment.newInstance().show(supportFragmentManager, "share_friend")
        } else {
            ToastUtil.show(R.string.get_data_error)
        }
    }

    private fun reportShareWxFriends(zcId: String) {
        StatisticsReporter.instance.report("ev_share_wx_friends", mapOf("spuId" to mGoodsId, "zcId" to zcId))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first so that mGoodsId is filled before the base onCreate and every later
        // step reads it.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        wxShareApi.register()
        friendService = ARouter.getInstance().navigation(IShareFriendService::class.java)
        if (mGoodsId.isNotEmpty()) {
            // Passing a null listener means this preload triggers no onShareInfoReloaded call.
            friendService?.reloadShareInfo(mGoodsId.toInt(), null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate.
        wxShareApi.unregister()
        friendService?.refreshShareInfo()
    }

    override fun afterCreate() {
        super.afterCreate()
        initViewModels()
        adapter.setListener(this@ShareFriendActivity)
        refreshLayout.setEnableAutoLoadMore(true)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                articlesViewModel.searchArticles(mGoodsId, true)
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                articlesViewModel.searchArticles(mGoodsId, false)
            }
        })
        // Fires onRefresh, which calls searchArticles with true, the same call a pull gesture
        // makes. Load more calls it with false.
        refreshLayout.autoRefresh()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(this@ShareFriendActivity, R.drawable.space_item_seeding_decoration)!!)
        })
        recyclerView.setEmptyView(emptyView)
        shareBtn.setOnClickListener { showShareDialog() }
        emptyView.visibility = View.GONE
    }

    override fun getLayoutId() = R.layout.activity_share_friend_zc

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    /**
     * Retrying from the error page reloads from the first page through the refresh listener.
     */
    override fun onErrorRetry() {
        super.onErrorRetry()
        refreshLayout.autoRefresh()
    }

    override fun onShareClick(zcId: String) {
        this.zcId = zcId
        reportShareWxFriends(zcId)
        // If share info is not enabled, the dialog waits for the reload result delivered to
        // onShareInfoReloaded.
        if (friendService?.isShareEnabled() == true) {
            ShareFriendDialogFragment.newInstance().show(supportFragmentManager, "share_friend")
        } else {
            showProgressDialog()
            friendService?.reloadShareInfo(mGoodsId.toInt(), this)
        }
    }
}
