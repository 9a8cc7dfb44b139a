/*
 * Shows a refreshable, paged list of articles and lets the user view an article's pictures, open
 * goods details, or share an article with a download progress dialog. The list covers either all
 * articles or only those for the router-supplied spuId. Pull-to-refresh and load-more call
 * ArticlesViewModel, whose LiveData observers fill the adapter, set whether load-more is enabled
 * and stop the spinners. A picked-pictures result goes to SeedingViewModel, whose selected list is
 * returned to the caller and closes the screen.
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
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.framework.log.KLog
import com.cymerio.framework.statstics.StatisticsReporter
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.adapter.GoodsArticlesAdapter
import com.cymerio.seeding.ui.adapter.OnClickArticleListener
import com.cymerio.seeding.ui.material.model.ArticleModel
import com.cymerio.seeding.ui.model.ArticleProto
import com.cymerio.seeding.ui.share.ShareGoodsViewModel
import com.cymerio.seeding.ui.viewmodel.ArticlesViewModel
import com.cymerio.seeding.ui.viewmodel.DownloadViewModel
import com.cymerio.seeding.ui.viewmodel.SeedingViewModel
import com.cymerio.ui.dialog.ProgressTextDialog
import com.luck.picture.lib.PictureSelector
import kotlinx.android.synthetic.main.activity_share_goods_articles.*

@Route(path = "/share2fg/articles")
class GoodsArticlesActivity : BaseActivity() {

    // Filled by ARouter injection in onCreate from the "actionTitle" extra, and shown as the
    // action bar title only when it is not blank.
    @JvmField
    @Autowired(name = "actionTitle")
    var actionTitle: String? = null

    // When null, refresh and load-more use the general article request. When set, they search by
    // this id, and sharing and picture submission also depend on it.
    @JvmField
    @Autowired(name = "spuId")
    var spuId: String? = null

    // All four view models are assigned in bindViewModels, so any code touching them must run
    // after it.
    private lateinit var articlesViewModel: ArticlesViewModel
    private lateinit var seedingViewModel: SeedingViewModel
    private lateinit var downloadViewModel: DownloadViewModel
    private lateinit var shareViewModel: ShareGoodsViewModel

    private lateinit var adapter: GoodsArticlesAdapter

    // Created on first use by showProgress and then reused for every later download.
    private var progressDialog4: ProgressTextDialog? = null

    companion object {

        private fun GoodsArticlesActivity.bindViewModels() {
            articlesViewModel = ViewModelProviders.of(this)[ArticlesViewModel::class.java]
            seedingViewModel = ViewModelProviders.of(this)[SeedingViewModel::class.java]

            // A null result counts as failure and shows the error page over flContent. Otherwise
            // the first page replaces the adapter data and later pages append to it, and hasMore
            // decides whether load-more stays enabled.
            articlesViewModel.articles.observe(this, Observer { result ->
                if (result != null) {
                    if (result.isFirst) {
                        adapter.setData(result.data)
                    } else {
                        adapter.addData(result.data)
                    }

                    refreshLayout.setEnableLoadMore(result.hasMore)
                    hideErrorPage()
                } else {
                    showErrorPage(flContent)
                }
            })

            articlesViewModel.pagedArticles.observe(this, Observer { result ->
                if (result != null) {
                    if (result.isFirst) {
                        adapter.setData(result.data)
                        // An empty first page of search results goes straight to sharing the goods
                        // itself, which does nothing unless spuId is non-empty.
                        if (result.isEmpty()) {
                            this.shareGoods()
                        }
                    } else {
                        adapter.addData(result.data)
                    }

                    refreshLayout.setEnableLoadMore(result.hasMore)
                    hideErrorPage()
                } else {
                    showErrorPage(flContent)
                }
            })

            // Every state change, success or failure, stops both the refresh and the load-more
            // spinners.
            articlesViewModel.requestState.observe(this, Observer {
                with(refreshLayout) {
                    finishLoadMore()
                    finishRefresh()
                }
            })

            // Fires after applySeedingGoodsList. A non-null list is returned as the "pictures"
            // extra. The screen closes even when the list is null, after hiding the loading view
            // that handlePictureResult showed.
            seedingViewModel.selected.observe(this, Observer { list ->
                if (list != null) {
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("pictures", ArrayList(list))
                    })
                }

                hideLoading()
                finish()
            })

            downloadViewModel = ViewModelProviders.of(this)[DownloadViewModel::class.java]
            downloadViewModel.success.observe(this, Observer { dismissProgressDialog() })
            // Null progress values are skipped, and each non-null value updates and shows the
            // dialog.
            downloadViewModel.progress.observe(this, Observer { showProgress(it ?: return@Observer) })

            shareViewModel = ViewModelProviders.of(this)[ShareGoodsViewModel::class.java]
        }

        /**
         * Does nothing when spuId is null or empty; otherwise it passes the converted id, two
         * empty strings and the fragment manager to fetchSpuAndShare.
         */
        private fun GoodsArticlesActivity.shareGoods() {
            spuId?.run {
                if (isNotEmpty())
                    shareViewModel.fetchSpuAndShare(spuId!!.toIntOrZero(), String.empty, String.empty, supportFragmentManager)
            }
        }

        /**
         * The dialog is built once with a fixed message; every call then sets the progress and
         * shows it, and dismissProgressDialog hides it.
         */
        private fun GoodsArticlesActivity.showProgress(progress: Int) {
            if (progressDialog4 == null) {
                progressDialog4 = ProgressTextDialog(this).apply {
                    setMessage("正在保存到本地")
                }
            }

            progressDialog4?.setProgress(progress)

            progressDialog4?.show()
        }
    }

    private fun initView() {
        with(refreshLayout) {
            setEnableAutoLoadMore(true)

            // Both branches pass isRefresh = true, so the list reloads from its first page.
            setOnRefreshListener {
                if (spuId == null)
                    articlesViewModel.requestArticles(isRefresh = true)
                else
                    articlesViewModel.searchArticles(spuId!!, isRefresh = true)
            }

            // Without spuId, requestArticles runs with its default arguments; with spuId,
            // postRequestArticles is called with false.
            setOnLoadMoreListener {
                if (spuId == null)
                    articlesViewModel.requestArticles()
                else
                    articlesViewModel.postRequestArticles(spuId!!, false)
            }
        }

        with(recyclerView) {
            layoutManager = LinearLayoutManager(this@GoodsArticlesActivity)
            setAdapter(this@GoodsArticlesActivity.adapter)

            val itemDecoration = DividerItemDecoration(this@GoodsArticlesActivity, DividerItemDecoration.VERTICAL)
            itemDecoration.setDrawable(ContextCompat.getDrawable(this@GoodsArticlesActivity, R.drawable.space_item_seeding_decoration)!!)
            addItemDecoration(itemDecoration)

            // Hands the layout's empty view to the list, hidden at first.
            emptyView = this@GoodsArticlesActivity.emptyView
            this@GoodsArticlesActivity.emptyView.visibility = View.GONE
        }

        shareBtn.setOnClickListener {
            shareGoods()
        }

        // Starts the first load by triggering the refresh listener above.
        refreshLayout.autoRefresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK is handled. Request code 1 scrolls to the top and reloads, and code 2
        // carries a picture-picker result.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    1 -> {
                        recyclerView.scrollToPosition(0)
                        refreshLayout.autoRefresh()
                    }
                    2 -> {
                        handlePictureResult(data)
                    }
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_share_goods_articles

    override fun getStatusBarColor() = R.color.windowBgColor

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so actionTitle and spuId are set before any
        // base-class setup runs.
        ARouter.getInstance().inject(this)

        super.onCreate(savedInstanceState)

        bindViewModels()
        initView()
    }

    override fun getDefaultBarFlags() = 192

    // Also closes the download progress dialog; the download success observer calls this.
    override fun dismissProgressDialog() {
        super.dismissProgressDialog()
        progressDialog4?.dismiss()
    }

    override fun initActionBar() {
        super.initActionBar()
        actionTitle?.run {
            if (isNotBlank())
                appActionBar?.setTitle(actionTitle!!)
        }
    }

    override fun initData() {
        super.initData()
        // The listener routes picture taps to the picture viewer, goods taps to the details page
        // and article taps to sharing.
        adapter = GoodsArticlesAdapter().apply {
            setListener(object : OnClickArticleListener {
                override fun onPicturesClick(position: Int, articleModel: ArticleModel) {
                    ARouter.getInstance().build("/seeding/pictures").withInt("position", position)
                            .withParcelable("article", articleModel)
                            .withInt("feature", 14)
                            .navigation()
                }

                override fun onGoodsClick(data: ArticleProto) {
                    // Only the first goods id is opened; nothing happens when the list is empty or
                    // its first entry is null.
                    data.goodsIdList.firstOrNull()?.run {
                        ARouter.getInstance().build("/goods/details").withInt("goodsId", this)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .navigation()
                    }
                }

                override fun onArticleClick(data: ArticleProto) {
                    // Shows the dialog at 0 before the download starts. Ids drop nulls, zeros and
                    // duplicates, so [5, null, 0, 5, 7] becomes [5, 7]. Image urls come only from
                    // goods whose spuId does not convert to 0.
                    showProgress(0)
                    downloadViewModel.shareArticle(this@GoodsArticlesActivity, data.id, data.desc,
                            data.goodsIdList.filterNotNull().filter { it != 0 }.distinct(),
                            data.goodsList.filter { it.spuId?.toIntOrZero() != 0 }.mapNotNull { it.imageUrl })
                    // The reported id list drops only nulls and duplicates, so [5, null, 0, 5]
                    // reports "5,0".
                    StatisticsReporter.report("ev_share_friends_group",
                            mapOf("spuId" to data.goodsIdList.filterNotNull().distinct().joinToString(","), "zcId" to data.id))
                }
            })
        }
    }

    override fun onErrorRetry() {
        super.onErrorRetry()
        // Retrying after an error reloads through the same refresh path as the first load.
        refreshLayout.autoRefresh()
    }

    private fun handlePictureResult(data: Intent?) {
        // Picture results are ignored without spuId, and an empty picker result is only logged.
        if (spuId == null)
            return

        val selectList = PictureSelector.obtainMultipleResult(data) ?: run {
            KLog.info("SeedingArticlesActivity", "onActivityResult no select image")
            return
        }
        val pictures = ArrayList<String>(selectList.size)
        for (localMedia in selectList) {
            // Each picked file uses its compressed path first, then its cropped path, then the
            // original path.
            val picture = when {
                localMedia.isCompressed -> {
                    localMedia.compressPath
                }
                localMedia.isCut -> {
                    localMedia.cutPath
                }
                else -> {
                    localMedia.path
                }
            }
            pictures.add(picture)
        }

        seedingViewModel.applySeedingGoodsList(spuId!!, pictures)

        // The loading view stays until the selected observer hides it and finishes the screen.
        showLoading()
    }
}
