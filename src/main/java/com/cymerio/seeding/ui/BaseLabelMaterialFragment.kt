/*
 * Backs article-list fragments whose items can be saved (image or video download) or shared to
 * WeChat, with a progress dialog for each kind of download. The click handlers record the chosen
 * article's id, spuId and a pendingSave flag, copy its description, and start work in
 * DownloadViewModel or DownloadVideoViewModel. The LiveData observers set up in initViewModels
 * update or dismiss the progress dialogs and report a "save" stat once per save click. On resume,
 * any article handed back by either view model opens a Share2WxResultDialog. initViewModels and
 * initView must both have run before onResume or any click handler, because those use the lateinit
 * view models and the recycler view.
 */
package com.cymerio.seeding.ui

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseFragment
import com.cymerio.component.share.IShareReportService
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.widget.toast.toast
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.dialog.ShareMaterialDialogFragment
import com.cymerio.seeding.ui.listener.OnClickLabelMaterialListener
import com.cymerio.seeding.ui.material.Share2WxResultDialog
import com.cymerio.seeding.ui.model.ArticleProto
import com.cymerio.seeding.ui.model.GoodsSumInfo
import com.cymerio.seeding.ui.player.viewmodel.DownloadVideoViewModel
import com.cymerio.seeding.ui.report.ZcReportUtils
import com.cymerio.seeding.ui.share.ShareGoodsViewModel
import com.cymerio.seeding.ui.viewmodel.DownloadViewModel
import com.cymerio.seeding.ui.viewmodel.ShareMaterialViewModel
import com.cymerio.ui.dialog.OnCloseDialogListener
import com.cymerio.ui.dialog.ProgressTextDialog
import com.cymerio.ui.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout

abstract class BaseLabelMaterialFragment : BaseFragment(), OnClickLabelMaterialListener {
    lateinit var mRecyclerView: EmptyRecyclerView
        private set
    lateinit var mRefreshLayout: RefreshLayout
    lateinit var mEmptyView: View
    lateinit var mFlContent: FrameLayout
        private set
    private var videoProgressDialog: ProgressTextDialog? = null
    private var imageProgressDialog: ProgressTextDialog? = null
    private lateinit var mDownloadViewModel: DownloadViewModel
    private lateinit var mVideoViewModel: DownloadVideoViewModel
    private lateinit var mShareGoodsViewModel: ShareGoodsViewModel
    lateinit var mShareViewModel: ShareMaterialViewModel
        private set
    private lateinit var shareReportService: IShareReportService
    private var spuId = 0
    private var articleId: String = "0"
    private var goodsSumInfo: GoodsSumInfo? = null

    /**
     * Null when the fragment is detached or the hosting activity's intent has no "from_tab" extra.
     */
    val fromTab
        get() = activity?.intent?.getStringExtra("from_tab")

    /**
     * An activity that implements IMaterialGoods always wins; otherwise this returns the value
     * stored by onGoodsShareClick, which onResume clears.
     */
    fun getGoodsSumInfo(): GoodsSumInfo? {
        return if (activity is IMaterialGoods) {
            (activity as IMaterialGoods).getGoodsSumInfo()
        } else {
            goodsSumInfo
        }
    }

    fun scrollToTop() {
        mRecyclerView.scrollToPosition(0)
    }

    override fun onResume() {
        super.onResume()
        // Both checks run independently, so an image result and a video result on the same resume
        // each show their own dialog, both tagged "share".
        val article = mDownloadViewModel.takePendingArticle()
        if (article != null) {
            val fragment = Share2WxResultDialog.newInstance(article, getGoodsSumInfo(), fromTab)
            fragment.show(fragmentManager!!, "share")
        }
        val articleModel = mVideoViewModel.takeArticleModel()
        if (articleModel != null) {
            val fragment = Share2WxResultDialog.newInstance(articleModel, getGoodsSumInfo(), fromTab)
            fragment.show(fragmentManager!!, "share")
        }
        // Clearing here after the dialogs are built means a goodsSumInfo passed to
        // onGoodsShareClick feeds only the next resume.
        goodsSumInfo = null
    }

    fun dismissProgressDialogs() {
        videoProgressDialog?.dismiss()
        imageProgressDialog?.dismiss()
    }

    override fun initViewModels() {
        super.initViewModels()
        mShareViewModel = ViewModelProviders.of(this).get(ShareMaterialViewModel::class.java)
        mShareGoodsViewModel = ViewModelProviders.of(this).get(ShareGoodsViewModel::class.java)
        mDownloadViewModel = ViewModelProviders.of(this).get(DownloadViewModel::class.java)
        mVideoViewModel = ViewModelProviders.of(this).get(DownloadVideoViewModel::class.java)
        // A null progress dismisses both dialogs at once; for example, the sequence 0, 40, 100
        // updates the image dialog and then closes it 100 ms after reaching 100.
        mDownloadViewModel.progress.observe(this, Observer { integer ->
            integer?.let {
                updateProgress(it, false)
                if (it == 100) {
                    // Posting the dismissal leaves the dialog showing 100 for 100 ms before it
                    // closes.
                    mRecyclerView.postDelayed({
                        dismissProgressDialogs()
                    }, 100)
                    // Only onShareClick sets pendingSave to true, and onGoodsShareClick resets it
                    // to false, so a share download that reaches 100 reports nothing here.
                    if (pendingSave) {
                        ZcReportUtils.reportZcStat(articleId, "save")
                        pendingSave = false
                    }

                }
            } ?: dismissProgressDialogs()
        })
        // A false or null value both count as failure and close the dialogs.
        mDownloadViewModel.success.observe(this, Observer { success ->
            if (success != true) {
                dismissProgressDialogs()
            }
        })
        // Video progress is handled like image progress, except no stat is reported here; the
        // video "save" report happens in the downloadingData observer.
        mVideoViewModel.progressData.observe(this, Observer { integer ->
            integer?.let {
                updateProgress(it, true)
                if (it == 100) {
                    mRecyclerView.postDelayed({
                        dismissProgressDialogs()
                    }, 100)
                }
            } ?: dismissProgressDialogs()
        })
        // Every emitted value closes the progress dialogs, but only true opens the video share
        // dialog and reports the pending save.
        mVideoViewModel.downloadingData.observe(this, Observer {
            if (it == true) {
                val fragment = ShareMaterialDialogFragment.newVideoInstance(true)
                fragment.show(fragmentManager!!, "share")
                if (pendingSave) {
                    ZcReportUtils.reportZcStat(articleId, "save")
                    pendingSave = false
                }
            }
            dismissProgressDialogs()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        release()
    }

    override fun onItemRemoved(position: Int) {
    }

    /**
     * No download happens here: the handler only opens the player route with the article's video
     * URL.
     */
    override fun onDownloadClick(article: ArticleProto) {
        ARouter.getInstance().build("/seeding/player").withString("videoUrl", article.videourl).navigation()
    }

    override fun onCopyClick(article: ArticleProto) {
        ClipboardManagerUtil.copyToClipboard(context, article.desc)
        toast(R.string.copy_article_success)
        ZcReportUtils.reportZcStat(article.id, "copy")
    }

    open fun initArguments() {}

    open fun reloadData() {}

    /**
     * initArguments runs before any view lookup, so subclass argument state is ready first, and
     * the recycler view gets a vertical LinearLayoutManager.
     */
    override fun initView(rootView: View) {
        super.initView(rootView)
        initArguments()
        shareReportService = ARouter.getInstance().navigation(IShareReportService::class.java)
        mFlContent = rootView.findViewById(R.id.flContent)
        mRecyclerView = rootView.findViewById<EmptyRecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
        }

    }

    /**
     * Set only on the video branch of onShareClick, so the close listener cancels the most recent
     * video save.
     */
    private var videoUrl: String? = null

    /**
     * Each dialog is created once, on first use, and reused afterwards; every call sets its
     * progress and shows it again. Only the video dialog has a close listener, so closing the
     * image dialog cancels nothing.
     */
    private fun updateProgress(progress: Int, forVideo: Boolean) {
        if (forVideo) {
            if (videoProgressDialog == null) {
                videoProgressDialog = ProgressTextDialog(context!!).apply {
                    setMessage(R.string.downloading_video)
                    setCloseListener(object : OnCloseDialogListener {
                        override fun onClose() {
                            // Nothing is cancelled while videoUrl is null; it is set when a
                            // video save starts.
                            videoUrl?.let {
                                mVideoViewModel.cancelDownload(it)
                            }
                        }
                    })
                }
            }
            videoProgressDialog?.setProgress(progress)
            videoProgressDialog?.show()
        } else {
            if (imageProgressDialog == null) {
                imageProgressDialog = ProgressTextDialog(context!!).apply {
                    setMessage(R.string.downloading_video)
                }
            }
            imageProgressDialog?.setProgress(progress)
            imageProgressDialog?.show()
        }
    }

    // 点击保存时设为true，上报保存统计后重置
    private var pendingSave: Boolean = false

    /**
     * A blank videourl takes the image path, where urls serves only as an emptiness check. For
     * example, two goods with one null imageUrl give one URL and open the image dialog at 0. With
     * no URLs, the save is reported immediately. The description is copied in every branch.
     */
    override fun onShareClick(article: ArticleProto) {
        articleId = article.id
        spuId = article.spuId.toIntOrZero()
        pendingSave = true
        if (article.videourl.isBlank()) {
            val urls = article.goodsList.mapNotNull {
                it.imageUrl
            }
            if (urls.isNotEmpty()) {
                updateProgress(0, false)
                mDownloadViewModel.downloadPictures(activity as FragmentActivity, article.getArticleModel())
            } else {
                toast(R.string.copy_article_success2)
                ZcReportUtils.reportZcStat(article.id, "save")
            }
        } else {
            videoUrl = article.videourl
            updateProgress(0, true)
            mVideoViewModel.downloadVideo(activity as FragmentActivity, article.videourl)
        }
        ClipboardManagerUtil.copyToClipboard(context, article.desc)
    }

    /**
     * The from_tab extra becomes an empty string when the activity or its extra is missing.
     */
    override fun onItemTagClick(position: Int, article: ArticleProto) {
        ARouter.getInstance().build("/seeding/pictures")
                .withInt("position", position)
                .withParcelable("article", article.getArticleModel())
                .withInt("feature", 14)
                .withString("from_tab", activity?.intent?.getStringExtra("from_tab") ?: "")
                .navigation()

    }

    /**
     * pendingSave is cleared so progress events from this share cannot report a "save". The image
     * branch passes the collected URLs, and with none it reports "share" directly. The toast is
     * shown in every branch.
     */
    override fun onGoodsShareClick(article: ArticleProto, goodsSumInfo: GoodsSumInfo?) {
        spuId = article.spuId.toIntOrZero()
        articleId = article.id
        pendingSave = false
        this.goodsSumInfo = goodsSumInfo
        if (article.videourl.isBlank()) {
            val urls = article.goodsList.mapNotNull {
                it.imageUrl
            }
            if (urls.isNotEmpty()) {
                mDownloadViewModel.shareOriginPictures(activity as FragmentActivity, urls, article.getArticleModel())
            } else {
                ZcReportUtils.reportZcStat(article.id, "share")
            }
        } else {
            mVideoViewModel.shareVideo2Wx(activity as FragmentActivity, article)
        }
        ClipboardManagerUtil.copyToClipboard(context, article.desc)
        toast(R.string.copy_article_success2)
    }

    override fun onTagSelected(position: Int, spuName: String) {
        // Uses the articleId of the last save or share click, or "0" if there has been none.
        mShareGoodsViewModel.shareGoods(position, spuName, articleId, fromTab, childFragmentManager)
    }

    private fun release() {
        // Called from onDestroyView, so neither progress dialog outlives the fragment's view.
        dismissProgressDialogs()
    }
}
