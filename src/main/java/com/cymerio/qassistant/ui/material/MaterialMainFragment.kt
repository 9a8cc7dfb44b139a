/*
 * Shows the material tab: a pull-to-refresh article list fed by MaterialViewModel, whose LiveData
 * results go to the top or bottom of MaterialAdapter depending on whether a refresh or a load-more
 * started them. Image, save, author and item clicks open a picture route, a goods dialog, a user
 * dialog or a download through DownloadViewModel. Each download result reloads the articles, and a
 * sticky logout event clears the list and restarts the page count.
 */
package com.cymerio.qassistant.ui.material

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.qassistant.R
import com.cymerio.qassistant.main.MainTabFragment
import com.cymerio.qassistant.ui.LogoutReturnEvent
import com.cymerio.qassistant.ui.material.adapter.MaterialAdapter
import com.cymerio.qassistant.ui.material.adapter.OnClickMaterialListener
import com.cymerio.qassistant.ui.material.model.ArticleDetail
import com.cymerio.qassistant.ui.material.model.MaterialViewModel
import com.cymerio.qassistant.ui.moments.dialog.UserDialogFragment
import com.cymerio.qassistant.ui.moments.model.Author
import com.cymerio.seeding.ui.viewmodel.DownloadViewModel
import com.cymerio.ui.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MaterialMainFragment : MainTabFragment() {

    companion object {
        fun newInstance(): MaterialMainFragment = MaterialMainFragment()
    }

    /**
     * Created with the fragment so the logout subscriber can clear it even before the views exist.
     */
    private val adapter = MaterialAdapter()
    private lateinit var materialViewModel: MaterialViewModel
    private lateinit var downloadViewModel: DownloadViewModel
    private lateinit var layoutRefreshTop: TextView
    private lateinit var recyclerView: EmptyRecyclerView
    private lateinit var refreshLayout: RefreshLayout
    private lateinit var emptyView: View
    private var refreshing: Boolean = false
    /**
     * Stays -1 until the first refresh; the refresh listener increments it before each pull, so a
     * value above 0 means a later refresh rather than the first load.
     */
    private var page = -1

    /**
     * Sticky delivery means a logout event posted before this fragment subscribed is still
     * handled; an event with isLogout false changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun logoutAgainCheckAccount(logoutReturnEvent: LogoutReturnEvent) {
        if (logoutReturnEvent.isLogout) {
            // Resetting to -1 makes the next refresh count as the first, so no top hint is shown
            // for it.
            page = -1
            adapter.clearMaterials()
            // Starts a fresh refresh once the views exist; otherwise initViews starts the first one.
            if (::refreshLayout.isInitialized) refreshLayout.c()
        }
    }

    override fun setListeners() {
        super.setListeners()
        adapter.setListener(object : OnClickMaterialListener {
            override fun onImageClick(position: Int, article: ArticleDetail) {
                // Opens the picture route with the article's plantGoods and the tapped position;
                // saveable is always true from this screen.
                ARouter.getInstance()
                    .build("/seeding/pictures")
                    .withParcelableArrayList("list", ArrayList(article.plantGoods))
                    .withInt("position", position)
                    .withString("zcId", article.id)
                    .withString("zcContent", article.desc)
                    .withBoolean("saveable", true)
                    .navigation()
            }

            override fun onSaveClick(article: ArticleDetail) {
                MaterialGoodsListDialog.newInstance(article)
                    .a(childFragmentManager, "goods")
            }

            override fun onAuthorClick(author: Author) {
                UserDialogFragment.newInstance(author).a(childFragmentManager, "user")
            }

            // Requires the fragment to be attached, since activity!! throws otherwise.
            override fun onItemClick(article: ArticleDetail) {
                showLoading()
                downloadViewModel.download(
                    activity!!,
                    article.id,
                    article.desc,
                    article.spuIdInts,
                    article.getImageUrls(article.spuIds)
                )
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.a().c(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.a().d(this)
    }

    override fun initViewModels() {
        super.initViewModels()
        materialViewModel = ViewModelProviders.of(this)
                .get(MaterialViewModel::class.java)
        // Each result first gets the two refreshLayout calls below. Null then shows the empty
        // view, data after a refresh clears the flag and is prepended, and anything else is
        // appended as load-more data. A batch of fewer than 20 items, e.g. 12, gets extra
        // refreshLayout calls in either branch.
        materialViewModel.getLiveData().observe(this, Observer {
            refreshLayout.a()
            refreshLayout.d()
            if (it == null) {
                recyclerView.setEmptyView(emptyView)
            } else if (refreshing) {
                refreshing = false
                if (it.size < 20) {
                    refreshLayout.a(false)
                }
                if (page > 0) {
                    layoutRefreshTop.visibility = View.VISIBLE
                    // The hint shows the batch size, e.g. 20 new items, and hideTopAfterDelay
                    // hides it two seconds later.
                    layoutRefreshTop.text = getString(R.string.material_top_hint, it.size)
                    hideTopAfterDelay()
                }
                adapter.prependMaterials(it)
            } else {
                if (it.size < 20) {
                    refreshLayout.b()
                    refreshLayout.b(false)
                }
                adapter.appendMaterials(it)
            }
        })
        downloadViewModel = ViewModelProviders.of(this)
            .get(DownloadViewModel::class.java)
        // Any download result, true or false, triggers reloadArticles.
        downloadViewModel.getDownloadResult().observe(this, Observer<Boolean> {
            reloadArticles()
        })
    }

    override fun loadData() {}

    override fun initData() {
        recyclerView.h(0)
    }

    private fun hideTopAfterDelay() {
        // Handler() binds to the calling thread's Looper; it is called from the LiveData observer
        // on the main thread, so the hide is posted there too.
        Handler().postDelayed({ layoutRefreshTop.visibility = View.GONE }, 2000)
    }

    override fun initView() {}

    override fun initViews(rootView: View) {
        super.initViews(rootView)
        layoutRefreshTop = rootView.findViewById(R.id.tvLoadMaterialNum)
        recyclerView = rootView.findViewById<EmptyRecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@MaterialMainFragment.adapter
        }
        refreshLayout = (rootView.findViewById<View>(R.id.refreshLayout) as RefreshLayout).apply {
            this.b(true)
            this.a(true)
            this.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // Both listeners call pullArticles(); this flag tells the observer to prepend
                    // the next result, while the load-more path leaves it false so its result is
                    // appended.
                    refreshing = true
                    page += 1
                    materialViewModel.pullArticles()
                }

            })
            this.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    materialViewModel.pullArticles()
                }

            })
        }
        emptyView = rootView.findViewById(R.id.emptyView)
        // Starts hidden; the observer calls setEmptyView again when it receives null data.
        recyclerView.setEmptyView(emptyView)
        emptyView.visibility = View.GONE
        refreshLayout.c()
    }

    override fun initListener() {}

    override fun getTabName(): String = "MaterialMainFragment"

    override fun getLayoutId(): Int = R.layout.fragment_material_main
    override fun `_$_clearFindViewByIdCache`() { cachedViews?.clear() }
    override fun onDestroyView() { super.onDestroyView()
        `_$_clearFindViewByIdCache`() }
    var cachedViews : HashMap<Any, Any>? = null
}
