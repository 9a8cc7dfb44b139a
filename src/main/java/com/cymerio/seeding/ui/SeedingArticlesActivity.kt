/*
 * Shows a paged, pull-to-refresh list of articles and hands a chosen article's text and pictures,
 * or freshly picked photos, back to the caller. Route arguments are injected first, then the view
 * models are wired, and initView starts the first load through an automatic refresh. Whether spuId
 * is set decides if pages come from postRequestArticles or requestArticles. Both article streams
 * feed one adapter: a first page replaces its data, later pages append, and a null result shows
 * the error page. The send button opens either the photo picker (request code 2) or the create
 * screen (request code 1), and onActivityResult routes each code.
 */
package com.cymerio.seeding.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.framework.commonutil.ClickUtils
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult
import com.cymerio.http.PageResult2
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.adapter.OnClickArticleListener
import com.cymerio.seeding.ui.adapter.SeedingArticlesAdapter
import com.cymerio.seeding.ui.material.model.ArticleModel
import com.cymerio.seeding.ui.model.ArticleProto
import com.cymerio.seeding.ui.viewmodel.ArticlesViewModel
import com.cymerio.seeding.ui.viewmodel.DownloadViewModel
import com.cymerio.seeding.ui.viewmodel.SeedingViewModel
import com.luck.picture.lib.PictureSelector
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_seeding_articles.*

/**
 * 种草文章列表
 */
@Route(path = "/seeding/articles")
class SeedingArticlesActivity : BaseActivity() {

    companion object

    // Route argument; when it is non-blank it replaces the action bar title.
    @Autowired(name = "actionTitle")
    @JvmField
    var actionTitle: String? = null

    @Autowired(name = "spuId")
    @JvmField
    var spuId: String? = null

    // Nullable flag compared with == true, so null acts as false. When true, the adapter is built
    // editable, emptyView1 is used, and the send button opens the photo picker if spuId is also
    // set.
    @Autowired(name = "isEditable")
    @JvmField
    var isEditable: Boolean? = false

    // When true, tapping an article shares it instead of returning it, and the send button stays
    // hidden.
    @Autowired(name = "manualSend")
    @JvmField
    var isManualSend: Boolean? = false

    // Assigned in initData and initViewModels; observers and initView read them, so those setup
    // steps must run first.
    private lateinit var articlesAdapter: SeedingArticlesAdapter
    private lateinit var articlesViewModel: ArticlesViewModel
    private lateinit var seedingViewModel: SeedingViewModel
    private lateinit var downloadViewModel: DownloadViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so the argument fields are already filled during
        // any setup the base class does there.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        // initViewModels must precede initView, whose refresh listeners and automatic refresh call
        // articlesViewModel.
        initViewModels()
        initView()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_seeding_articles
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    override fun getStatusBarColor(): Int {
        return R.color.windowBgColor
    }

    override fun initActionBar() {
        super.initActionBar()
        // The blank check also rules out null, which is why the !! below holds.
        if (actionTitle.isNullOrBlank().not()) {
            appActionBar?.setTitle(actionTitle!!)
        }
    }

    override fun initData() {
        super.initData()

        // A null isEditable yields a non-editable adapter.
        articlesAdapter = SeedingArticlesAdapter(isEditable == true)
        articlesAdapter.setArticleListener(object :
            OnClickArticleListener {
            override fun onArticleClick(article: ArticleProto) {
                // 用于获取文章素材
                if (isManualSend == true) {
                    showProgressDialog()
                    // Goods ids are de-duplicated and goods without an image URL are dropped. The
                    // progress dialog is closed by the success observer set in initViewModels, and
                    // the screen stays open.
                    downloadViewModel.shareArticle(
                        this@SeedingArticlesActivity,
                        article.id,
                        article.desc,
                        article.goodsIdList.distinct().toList(),
                        article.goodsList.mapNotNull { it.imageUrl })
                } else {
                    // 用于选择文章
                    setResult(Activity.RESULT_OK, Intent().apply {
                        // Selection mode returns the article text under content and its goods
                        // pictures under pictures, then closes.
                        putExtra("content", article.desc)
                        putExtra("pictures", ArrayList(article.seedingGoodsList))
                    })
                    finish()
                }
            }

            override fun onPicturesClick(position: Int, data: ArticleModel) {
                // Opens the picture viewer at the tapped picture's position within the article.
                ARouter.getInstance().build("/seeding/pictures")
                    .withInt("position", position)
                    .withParcelable("article", data)
                    .withInt("feature", 14)
                    .navigation()
            }

            override fun onGoodsClick(article: ArticleProto) {
                ArticleGoodsListDialog.newInstance(article)
                    .show(supportFragmentManager, "goods")
            }
        })
    }

    fun initViewModels() {

        articlesViewModel = ViewModelProviders.of(this).get(ArticlesViewModel::class.java)
        seedingViewModel = ViewModelProviders.of(this).get(SeedingViewModel::class.java)

        // For a first page the adapter data is replaced, otherwise it is appended. hasMore
        // switches load-more on or off, and a null result swaps the list for the error page.
        articlesViewModel.articles
            .observe(this, Observer<PageResult<ArticleProto>?> { result ->
                if (result != null) {
                    if (result.isFirst) {
                        articlesAdapter.setData(result.data)
                    } else {
                        articlesAdapter.appendArticles(result.data)
                    }
                    refreshLayout.setEnableLoadMore(result.hasMore)
                    hideErrorPage()
                } else {
                    showErrorPage(flContent)
                }
            })
        // Second paged stream, handled exactly like articles above.
        articlesViewModel.pagedArticles
                .observe(this, Observer<PageResult2<ArticleProto>?> { result ->
                    if (result != null) {
                        if (result.isFirst) {
                            articlesAdapter.setData(result.data)
                        } else {
                            articlesAdapter.appendArticles(result.data)
                        }
                        refreshLayout.setEnableLoadMore(result.hasMore)
                        hideErrorPage()
                    } else {
                        showErrorPage(flContent)
                    }
                })
        // Any request-state change ends both the refresh and the load-more spinners, whichever one
        // is running.
        articlesViewModel.requestState.observe(this, Observer {
            refreshLayout.finishLoadMore()
            refreshLayout.finishRefresh()
        })

        // Answers applySeedingGoodsList from handlePickedImages. A null list still hides the
        // loading and closes the screen, only without setting a result.
        seedingViewModel.selected.observe(this, Observer<List<SeedingGoods>?> { list ->
            list?.let {
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("pictures", ArrayList(it))
                })
            }
            hideLoading()
            finish()
        })

        downloadViewModel = ViewModelProviders.of(this).get(DownloadViewModel::class.java).apply {
            success.observe(this@SeedingArticlesActivity, Observer {
                dismissProgressDialog()
            })
        }
    }

    fun initView() {
        refreshLayout.setEnableAutoLoadMore(true)
        // With spuId set, refresh calls postRequestArticles(spuId, true). The labelled return ends
        // the lambda, so requestArticles(true) runs only when spuId is null.
        refreshLayout.setOnRefreshListener(OnRefreshListener {
            spuId?.let {
                articlesViewModel.postRequestArticles(it, true)
                return@OnRefreshListener
            }
            articlesViewModel.requestArticles(true)
        })

        // Same split as refresh, but false or the default argument asks for the next page instead
        // of the first.
        refreshLayout.setOnLoadMoreListener(OnLoadMoreListener { _ ->
            spuId?.let {
                articlesViewModel.postRequestArticles(it, false)
                return@OnLoadMoreListener
            }
            articlesViewModel.requestArticles()
        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = articlesAdapter

        recyclerView.addItemDecoration(DividerItemDecoration(this,
            DividerItemDecoration.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(this@SeedingArticlesActivity,
                R.drawable.space_item_seeding_decoration)!!)
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // For example, with isManualSend false, dragging hides the button and settling to
                // idle shows it again. In manual-send mode it stays hidden.
                if (isManualSend != true && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    sendBtn.visibility = View.VISIBLE
                } else {
                    sendBtn.visibility = View.GONE
                }
            }
        })
        // Picks the empty view that matches the mode; it starts hidden.
        if (isEditable == true) {
            recyclerView.setEmptyView(emptyView1)
            emptyView1.visibility = View.GONE
        } else {
            recyclerView.setEmptyView(emptyView)
            emptyView.visibility = View.GONE
        }
        // Starts the first load after a 200 ms delay by triggering the refresh listener above.
        refreshLayout.autoRefresh(200)
        if (isManualSend == true) {
            sendBtn.visibility = View.GONE
        } else {
            sendBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Repeated rapid taps are ignored.
                    if (ClickUtils.instance.isFastClick()) {
                        return
                    }
                    // The picker is offered only when editable and tied to a spuId; otherwise the
                    // create screen opens and its result returns with request code 1.
                    if (isEditable == true && spuId != null) {
                        // at most 8 photos, result comes back with request code 2
                        seedingViewModel.openPicker(this@SeedingArticlesActivity,
                            8,
                            2)
                    } else {
                        ARouter.getInstance().build("/seeding/create")
                            .navigation(this@SeedingArticlesActivity, 1)
                    }
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // article created
                1 -> {
                    // After a new article is created, the list scrolls to the top and reloads from
                    // the first page.
                    recyclerView.scrollToPosition(0)
                    refreshLayout.autoRefresh()
                }
                // photos picked
                2 -> {
                    handlePickedImages(data)
                }
            }
        }
    }

    override fun onErrorRetry() {
        super.onErrorRetry()
        // Retrying from the error page reruns the same refresh path as pull-to-refresh.
        refreshLayout.autoRefresh()
    }

    fun handlePickedImages(data: Intent?) {
        // The local copy shadows the field. Without a spuId, picked photos are dropped.
        val spuId = this.spuId ?: return
        val selectList = PictureSelector.obtainMultipleResult(data)
        if (selectList == null) {
            KLog.instance.info("SeedingArticlesActivity",
                "onActivityResult no select image")
            return
        }
        val selectedImages = ArrayList<String>(selectList.size)
        selectList.forEach {
            // The compressed path wins over the cropped one, which wins over the original. For
            // example, an image that is both cropped and compressed yields compressPath.
            selectedImages.add(when {
                it.isCompressed -> it.compressPath
                it.isCut -> it.cutPath
                else -> it.path
            })
        }
        // The loading indicator stays until seedingViewModel.selected fires, which hides it and
        // finishes the screen.
        seedingViewModel.applySeedingGoodsList(spuId, selectedImages)
        showLoading()
    }
}
