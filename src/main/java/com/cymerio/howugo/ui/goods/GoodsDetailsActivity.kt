/*
 * Shows one product's details screen for the goodsId taken from the intent. findViews binds the
 * views and click handlers, then initViewModels observes GoodsDetailsViewModel and starts
 * loadGoodsDetails; each details or activityInfo update fills the price, name, size, service,
 * coupon, flash-sale and long-salary sections. A DownloadViewModel reports video download progress
 * into a ProgressTextDialog, and dismissProgressDialog closes both that dialog and the base one.
 * The images adapter's callbacks drive playback, picture preview and full screen, where
 * onOrientationChanged hides every visible view off the pager's ancestor path and later restores
 * exactly those views.
 */
package com.cymerio.howugo.ui.goods

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.cymerio.achitecture.AppActionBar
import com.cymerio.achitecture.BaseActivity
import com.cymerio.achitecture.BaseFragment
import com.cymerio.api.UriProvider
import com.cymerio.component.seeding.PlantGoods
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.commonutil.ClickUtils
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.context.getSupportColor
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.framework.log.KLog
import com.cymerio.framework.statstics.StatisticsReporter
import com.cymerio.goods.R
import com.cymerio.howugo.download.DownloadViewModel
import com.cymerio.howugo.share.ShareGoodsDialog
import com.cymerio.howugo.ui.coupon.CouponActivityDialogFragment
import com.cymerio.howugo.ui.coupon.model.getCouponTag
import com.cymerio.howugo.ui.coupon.model.getDiscountTitle
import com.cymerio.howugo.ui.goods.adapter.DetailsImgAdapter
import com.cymerio.howugo.ui.goods.adapter.GoodsImagesAdapter
import com.cymerio.howugo.ui.goods.adapter.OnGoodsImagesListener
import com.cymerio.howugo.ui.goods.goodsdetails.GoodsDetailsViewModel
import com.cymerio.howugo.ui.goods.model.ActivityInfo
import com.cymerio.howugo.ui.goods.model.GoodsDetailsResp
import com.cymerio.howugo.ui.goods.widget.ServiceDialogFragment
import com.cymerio.ui.dialog.OnCloseDialogListener
import com.cymerio.ui.dialog.ProgressTextDialog
import com.cymerio.ui.widget.CountDownText
import com.cymerio.widget.recyclerview.HeaderAndFooterWrapper
import com.cymerio.widget.toast.toast
import com.cymerio.widget.viewpager.ScrollableViewPager

import kotlinx.android.synthetic.main.goods_details_activity.*

import me.relex.circleindicator.CircleIndicator

/**
 * Reached through ARouter at /goods/details; the Autowired goodsId is filled from the "goodsId"
 * extra.
 */
@Route(path = "/goods/details")
class GoodsDetailsActivity : BaseActivity(), OnClickGoodsImageListener, OnUpdateGoodsListener, OnGoodsImagesListener {

    companion object

    /**
     * Zero means no product: initData reads the same extra again and finishes the screen when it
     * is 0.
     */
    @Autowired(name = "goodsId")
    @JvmField var goodsId = 0

    private lateinit var viewModel: GoodsDetailsViewModel
    private lateinit var downloadViewModel: DownloadViewModel
    private lateinit var viewPager: ScrollableViewPager
    private lateinit var indicator: CircleIndicator
    private lateinit var priceTv: TextView
    private lateinit var nameTv: TextView
    private lateinit var commoditySizeTv: TextView
    private lateinit var serviceTv: TextView
    private lateinit var rlGoodsServer: RelativeLayout
    private lateinit var detailsRecyclerView: RecyclerView
    private lateinit var contentContainer: ViewGroup
    /**
     * Created on the first download progress value and reused after that; it is separate from the
     * base class's progress dialog.
     */
    private var progressDialog2: ProgressTextDialog? = null
    /**
     * Last URL passed to onPlayVideo. The download dialog's close button cancels this download,
     * and does nothing while the value is null.
     */
    private var videoUrl: String? = null
    private var imagesAdapter = GoodsImagesAdapter()
    private val detailsImgAdapter = DetailsImgAdapter()

    /**
     * Shows the progress dialog and reloads details; the details observer dismisses the dialog
     * again on success or failure. It is posted when the countdown finishes and scheduled for the
     * moment a ready-to-start sale begins.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            KLog.i("GoodsDetailsActivity", "refresh activity info")
            showProgressDialog()
            viewModel.loadGoodsDetails(goodsId)
        }
    }

    /**
     * Fades the action bar in as the app bar collapses: alpha is the scrolled distance divided by
     * dp2Px(196f), capped at 1. If that divisor is 588, an offset of -294 gives alpha 0.5, so the
     * white back button shows at alpha 0.5 and video stays playable. Past 0.7 the back button
     * hides, and past 0.5 playback is disabled; at offset 0 the action bar is hidden.
     */
    private val offsetChangedListener = object : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            appActionBar?.visibility = if(verticalOffset == 0) GONE else VISIBLE
            val offset = (1.0f * (-verticalOffset)) / appBarLayout.context.dp2Px(196f)
            val alpha = 1.0f.coerceAtMost(offset)
            appActionBar?.alpha = alpha
            if (alpha > 0.7) whiteBackBtn.visibility = GONE else {
                whiteBackBtn.visibility = VISIBLE
                whiteBackBtn.alpha = 1 - alpha
            }
            imagesAdapter.setPlayable(alpha <= 0.5)
        }
    }

    /**
     * Views hidden by hideSiblingViews. A non-empty list marks the pager as full screen, and
     * restoreSiblingViews empties it again.
     */
    private val hiddenViews = arrayListOf<View>()

    /**
     * Collects the pager and each ancestor up to container, then walks upward from the pager's
     * parent and hides every visible child that is not on that path, stopping after container's
     * own children. Only views that were VISIBLE are recorded, so restoring does not reveal views
     * that were already gone or invisible.
     */
    private fun hideSiblingViews() {
        var view: View? = viewPager
        val fatherViews = arrayListOf<View>()
        while (view != container && view != null) {
            fatherViews.add(view)
            view = view.parent as View?
        }
        // Added explicitly because the loop above stops before adding container.
        fatherViews.add(container)
        // Starts from the pager itself, so the first iteration handles its direct parent.
        var parent: ViewGroup? = viewPager
        do {
            parent = parent?.parent as ViewGroup?
            val group = parent ?: break
            (0 until group.childCount).map {
                group.getChildAt(it)
            }.filter {
                !fatherViews.contains(it) && it.visibility == VISIBLE
            }.forEach {
                hiddenViews.add(it)
                it.visibility = GONE
            }
        } while (group != container)
    }

    /**
     * Hours and minutes go to separate views from onTick, while cdSecondTv itself renders only the
     * seconds part through formatCountText.
     */
    private fun initCountDownAndCoupon() {
        cdSecondTv.setCountDownListener(object : CountDownText.CountDownListener {
            override fun onTick(seconds: Long) {
                // Example: 3725 seconds gives hour 1 and minute (3725 - 3600) / 60 = 2, shown as
                // 01 and 02; formatCountText gives 3725 % 60 = 5, shown as 05.
                val hourLong = seconds / 3600
                val minuteLong = (seconds - hourLong * 3600) / 60
                cdHourTv.text = if (hourLong >= 10) hourLong.toString() else "0$hourLong"
                cdMinuteTv.text = if (minuteLong >= 10) minuteLong.toString() else "0$minuteLong"
            }

            override fun onFinish() {
                KLog.i("GoodsDetailsActivity", "onFinish activity")
                // Posted rather than run inline, so the reload happens after this countdown
                // callback returns.
                cdSecondTv.post(refreshRunnable)
            }
        })
        cdSecondTv.setUiListener(object : CountDownText.CountUiListener {
            override fun formatCountText(sec: Long): CharSequence {
                val second = sec % 60
                return if (second >= 10) second.toString() else "0$second"
            }
        })

        // Opens the coupon dialog with the current details; fast repeat taps and a missing
        // response are ignored.
        couponEnter.setOnClickListener {
            if (!ClickUtils.isFastClick()) {
                viewModel.details.value?.run {
                    CouponActivityDialogFragment.newInstance(this).showDialog(supportFragmentManager)
                }
            }
        }
    }

    /**
     * Details images sit between a title header and a purchase-notes footer. The values -1 and -2
     * are MATCH_PARENT and WRAP_CONTENT, so both span the width and size to their content.
     */
    private fun initRecyclerView() {
        detailsRecyclerView = findViewById<RecyclerView>(R.id.detailsRecyclerView).apply {
            adapter = HeaderAndFooterWrapper(detailsImgAdapter).apply {
                addHeaderView(LayoutInflater.from(this@GoodsDetailsActivity).inflate(R.layout.include_goods_detail_title, null).apply {
                    layoutParams = ViewGroup.LayoutParams(-1, -2)
                })
                addFooterView(LayoutInflater.from(this@GoodsDetailsActivity).inflate(R.layout.fragment_detail_purchase_notes, null).apply {
                    layoutParams = ViewGroup.LayoutParams(-1, -2)
                })
            }
            layoutManager = LinearLayoutManager(context)
        }
    }

    /**
     * Requires initViewModels to have run first, because viewModel is lateinit.
     */
    override fun getGoodsDetailsLiveData(): LiveData<GoodsDetailsResp>? {
        return viewModel.details
    }

    private fun initViewModels() {
        viewModel = ViewModelProviders.of(this).get(GoodsDetailsViewModel::class.java)
        // A null response means loading failed: the error action bar and error page are shown, the
        // progress dialog is closed, and onErrorRetry can reload.
        viewModel.details.observe(this, object : Observer<GoodsDetailsResp> {
            override fun onChanged(it: GoodsDetailsResp?) {
                it ?: run {
                    findViewById<AppActionBar>(R.id.errorActionBar).visibility = VISIBLE
                    showErrorPage(statusLayout)
                    dismissProgressDialog()
                    return
                }
                KLog.i("GoodsDetailsActivity", "get goods ${it.spuinfo}")
                imagesAdapter.setImages(it.spuinfo.goodsImgList, it.spuinfo.videourl)
                indicator.setViewPager(viewPager)
                priceTv.text = it.getPriceRange()
                nameTv.text = it.spuinfo.name
                commoditySizeTv.text = it.commoditySize
                serviceTv.text = it.service
                // This row is only ever hidden here, never shown again, so it depends on its
                // layout's default visibility.
                if (serviceTv.text.isNullOrBlank()) {
                    rlGoodsServer.visibility = GONE
                }

                detailsImgAdapter.setData(it.spuinfo.detailsImgList)

                showErrorPage(null)
                showGoodsDetails(it)

                showLongSalary(it)
                dismissProgressDialog()
            }
        })
        // Activity info arrives separately from details; a null value leaves the current sale
        // views untouched.
        viewModel.activityInfo.observe(this, object : Observer<ActivityInfo> {
            override fun onChanged(it: ActivityInfo?) {
                it?.run {
                    showActivityInfo(it)
                    showFixedPrice(it)
                }
            }
        })
        // The load starts only after both observers are registered, so whichever value arrives
        // first is handled.
        viewModel.loadGoodsDetails(goodsId)

        downloadViewModel = ViewModelProviders.of(this).get(DownloadViewModel::class.java)
        // Progress 100 closes the dialog 200 ms later, so the full bar is briefly visible; a null
        // value closes it at once.
        downloadViewModel.progressData.observe(this, object : Observer<Int?> {
            override fun onChanged(it: Int?) {
                if (it != null) {
                    showDownloadProgress(it)
                    if (it == 100) {
                        viewPager.postDelayed(object : Runnable {
                            override fun run() {
                                dismissProgressDialog()
                            }
                        }, 200)
                    }
                } else {
                    dismissProgressDialog()
                }
            }
        })
    }

    /**
     * Views and listeners are bound first, then initViewModels starts the load, whose observer
     * writes into those lateinit views.
     */
    override fun findViews() {
        initShareFragment()
        contentContainer = findViewById(R.id.container)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        viewPager = findViewById<ScrollableViewPager>(R.id.view_pager).apply {
            adapter = imagesAdapter
        }
        imagesAdapter.bindViewPager(viewPager)
        indicator = findViewById(R.id.indicator)
        priceTv = findViewById(R.id.priceTv)
        nameTv = findViewById<TextView>(R.id.tvInfo).apply {
            setOnLongClickListener {
                ClipboardManagerUtil.copyToClipboard(it.context, text.toString())
                toast(R.string.copy_success)
                true
            }
        }
        commoditySizeTv = findViewById(R.id.commoditySizeTv)
        // Service text is a " · "-separated list, so "A · B" opens the dialog with [A, B].
        // serviceTv is assigned below, and the listener reads it only on click.
        rlGoodsServer = findViewById<RelativeLayout>(R.id.rlGoodsServer).apply {
            setOnClickListener {
                if (!ClickUtils.isFastClick()) {
                    val l = serviceTv.text.toString().split(" · ")
                    if (l.isNotEmpty()) {
                        showServiceDialog(l)
                    }
                }
            }
        }
        serviceTv = findViewById(R.id.tvGoodsServer)
        findViewById<View>(R.id.whiteBackBtn).setOnClickListener {
            finish()
        }
        findViewById<AppBarLayout>(R.id.appBar)?.addOnOffsetChangedListener(
          offsetChangedListener)
        // Copies spuinfo.mallcwx only when the product has online service; with no response
        // loaded, it only logs a warning.
        findViewById<TextView>(R.id.waiterTv).setOnClickListener {
            viewModel.details.value?.run {
                if (!this.spuinfo.hasOnlineServer()) {
                    toast(R.string.not_support_server)
                    return@run
                }
                ClipboardManagerUtil.copyToClipboard(this@GoodsDetailsActivity, this.spuinfo.mallcwx)
                toast(R.string.copied_wx)
            } ?: KLog.w("GoodsDetailsActivity", "goods null")
        }
        findViewById<TextView>(R.id.shareTv).setOnClickListener {
            showShareDialog()
        }
        // Opens the share-to-moments article page for this product and reports the event with the
        // same spuId.
        findViewById<TextView>(R.id.sendMomentsTv).setOnClickListener {
            ARouter.getInstance().build("/share2fg/articles").withString("spuId", goodsId.toString()).navigation()
            StatisticsReporter.report("ev_share_friends_group",
              mapOf("spuId" to goodsId.toString()))
        }
        // Builds host/webh5/assistant/searchLists with wxId, spuId and the product name as query
        // values, using a fixed fallback title before details load. For example, goodsId 42 gives
        // spuId=42.
        findViewById<TextView>(R.id.recommendTv).setOnClickListener {
            val s = String.format("%s/%s?wxId=%s&spuId=%d&title=%s",
              UriProvider.getHostUrl(),
              "webh5/assistant/searchLists", WxBindUtil.getWxId(), goodsId, viewModel.details.value?.spuinfo?.name ?: "推荐商品")
             ARouter.getInstance().build("/web/jsbridge").withString("url", s).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation()
        }
        // Opens the specification dialog only once details are loaded and only on a slow enough
        // tap.
        findViewById<RelativeLayout>(R.id.rlCommoditySize).setOnClickListener {
            if (!ClickUtils.isFastClick()) {
                viewModel.details.value?.run {
                    SpecificationDialogFragment.newInstance(viewModel.details.value!!)
                            .showDialog(supportFragmentManager)
                }
            }
        }
        initCountDownAndCoupon()
        initRecyclerView()
        initViewModels()
    }

    /**
     * Does nothing until details are loaded; the dialog gets the response's spuid and the tab the
     * user came from.
     */
    private fun showShareDialog() {
        viewModel.details.value?.run {
            ShareGoodsDialog.newInstanceForGoods(spuinfo.spuid, false, fromTab = fromTab()).showDialog(supportFragmentManager)
        }
    }

    /**
     * The tab the user came from; the picture preview sends it as "key_tab".
     */
    private fun fromTab(): String? = intent.getStringExtra("from_tab") ?: intent.getStringExtra("key_tab")

    /**
     * Embeds the share fragment in fmShareContent, adding from_tab only when it is set. If
     * navigation does not yield a BaseFragment, nothing is embedded.
     */
    private fun initShareFragment() {
        val from = fromTab()

        val fragment = if (from.isNullOrBlank()) {
            ARouter.getInstance().build("/sellding/share")
                    .withInt("spuId", goodsId)
                    .navigation(this@GoodsDetailsActivity) as? BaseFragment

        } else {
            ARouter.getInstance().build("/sellding/share")
                    .withInt("spuId", goodsId)
                    .withString("from_tab", from)
                    .navigation(this@GoodsDetailsActivity) as? BaseFragment

        } ?: return

        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fmShareContent, fragment)
            commit()
        }
    }

    /**
     * Only the first normal coupon is shown; with none, the coupon views keep their current
     * visibility.
     */
    private fun showGoodsDetails(resp: GoodsDetailsResp) {
        val coupon = resp.spuinfo.getNormalCouponList().firstOrNull()
        coupon?.let {
            couponEnter.visibility = VISIBLE
            couponTagLayout.visibility = VISIBLE
            couponTagTv.text = it.getCouponTag()
            couponLabelTv.text = it.getDiscountTitle()
        }
    }

    /**
     * A fixed price also reveals the coupon entry; nothing is hidden when it is off.
     */
    private fun showFixedPrice(activityInfo: ActivityInfo) {
        if (activityInfo.isFixedPrice) {
            couponEnter.visibility = VISIBLE
            fixedPriceLayout.visibility = VISIBLE
            fixedPriceLabelTv.text = activityInfo.fixedPriceTitle
        }
    }

    /**
     * shareSalary is shown only alongside a non-blank longSalary.
     */
    private fun showLongSalary(resp: GoodsDetailsResp) {
        val text = resp.longSalary
        if (text.isNotBlank()) {
            longSalaryLayout.visibility = VISIBLE
            longSalaryTv.text = text
            shareFlagTv.text = resp.shareSalary
        }
    }

    /**
     * Resets the price and sale views on each call, then shows either the running sale with its
     * countdown or the upcoming sale. A disabled activity leaves only the plain price.
     */
    private fun showActivityInfo(info: ActivityInfo) {
        priceTv.visibility = VISIBLE
        goingActInfo.visibility = GONE
        readyActInfo.visibility = GONE
        activityLabelLayout.visibility = GONE
        if (!info.isEnable) {
            return
        }
        if (info.isProcessing) {
            priceTv.visibility = GONE
            goingActInfo.visibility = VISIBLE
            activityPriceTv.text = info.activityPrice()
            originPriceTv.text = info.originPrice()
            // The countdown starts at remainSeconds, and its onFinish reloads details.
            cdSecondTv.setup(info.remainSeconds)
        } else if (info.isReadyStart) {
            // With remainSeconds 90, details reload 90000 ms later, which refetches activity info
            // for the sale that has started.
            readyActInfo.visibility = VISIBLE
            readyPriceTv.text = info.activityPrice()
            readyTimeTv.text = info.readyTimeSpan(true)
            // remainSeconds is in seconds, postDelayed expects milliseconds
            readyTimeTv.postDelayed(refreshRunnable, info.remainSeconds * 1000L)
        }
        showActivityLabel(info)
    }

    /**
     * Uses the same enable, processing and ready branching as showActivityInfo, which already hid
     * the label layout, so a state matching neither branch keeps it hidden.
     */
    private fun showActivityLabel(info: ActivityInfo) {
        if (!info.isEnable) {
            return
        }
        if (info.isProcessing) {
            activityLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_xsqg_zzqg, 0, 0, 0)
            activityLabel.text = getString(R.string.activity_processing)
            activityLabel.setTextColor(getSupportColor(R.color.goods_activity_going))
            activityLabel.setBackgroundResource(R.drawable.shape_goods_activity_going_btn)
            couponEnter.visibility = VISIBLE
            activityLabelLayout.visibility = VISIBLE
        } else if (info.isReadyStart) {
            activityLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_xsqg_jjks, 0, 0, 0)
            activityLabel.text = getString(R.string.activity_ready_start)
            activityLabel.setTextColor(getSupportColor(R.color.goods_activity_ready))
            activityLabel.setBackgroundResource(R.drawable.shape_goods_activity_ready_btn)
            couponEnter.visibility = VISIBLE
            activityLabelLayout.visibility = VISIBLE
        }
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    /**
     * Reads goodsId from the intent again; 0 shows the off-shelves toast and finishes before the
     * adapters get listeners.
     */
    override fun initData() {
        super.initData()
        goodsId = intent.getIntExtra("goodsId", 0)
        if (goodsId == 0) {
            toast(R.string.goods_off_shelves)
            finish()
            return
        }
        imagesAdapter.setListener(this)
        detailsImgAdapter.setListener(this)
    }

    override fun initActionBar() {
        super.initActionBar()
        findViewById<AppActionBar>(R.id.errorActionBar).setOnBackListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.goods_details_activity
    }

    /**
     * Releases the video player and removes the sale-start reload posted on readyTimeTv.
     */
    override fun onDestroy() {
        super.onDestroy()
        imagesAdapter.releasePlayer()
        readyTimeTv.removeCallbacks(refreshRunnable)
    }

    /**
     * Playback follows visibility: it resumes in onStart and pauses in onStop.
     */
    override fun onStart() {
        super.onStart()
        imagesAdapter.resumePlayback()
    }

    override fun onStop() {
        super.onStop()
        imagesAdapter.pausePlayer()
    }

    /**
     * The dialog is built once; its close button cancels the download of videoUrl.
     */
    private fun showDownloadProgress(progress: Int) {
        if (progressDialog2 == null) {
            progressDialog2 = ProgressTextDialog(this).apply {
                setMessage(R.string.downloading_video)
                setCloseListener(object : OnCloseDialogListener {
                    override fun onClose() {
                        videoUrl ?: return
                        downloadViewModel.cancelDownload(videoUrl!!)
                    }
                })
            }
        }
        progressDialog2?.progress = progress
        progressDialog2?.show()
    }

    override fun shouldListenNetwork(): Boolean {
        return true
    }

    override fun onNetworkLost() {
        super.onNetworkLost()
        disconnectTv.visibility = VISIBLE
    }

    /**
     * The player view is reset when the network connects, and playback resumes when it is
     * restored.
     */
    override fun onNetworkConnected() {
        super.onNetworkConnected()
        disconnectTv.visibility = GONE
        imagesAdapter.resetPlayerView()
    }

    override fun onNetworkRestored() {
        super.onNetworkRestored()
        imagesAdapter.resumePlayback()
    }

    /**
     * Back goes to the images adapter first; the activity closes only when the adapter does not
     * handle it.
     */
    override fun onBackPressed() {
        if (imagesAdapter.handleBackPressed()) { return }
        super.onBackPressed()
    }

    override fun onPlayStateChanged(isPlaying: Boolean) {
        indicator.visibility = if (isPlaying) GONE else VISIBLE
    }

    /**
     * Starts downloading the video and remembers the URL, so closing the progress dialog can
     * cancel that download.
     */
    override fun onPlayVideo(videoUrl: String) {
        downloadViewModel.downloadVideo(this@GoodsDetailsActivity,
                videoUrl)
        this.videoUrl = videoUrl
    }

    /**
     * A non-empty hiddenViews marks full screen. Leaving full screen restores the 1:1 pager, the
     * collapsing scroll flags, the offset listener, the hidden siblings and swiping. Entering it
     * sizes the pager to the screen's width:height, such as "1080:2340", pins the app bar, hides
     * siblings and disables swiping.
     */
    override fun onOrientationChanged(requestedOrientation: Int) {
        val isFullScreen = hiddenViews.isNotEmpty()
        this.requestedOrientation = requestedOrientation
        if (isFullScreen) {
            findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener(offsetChangedListener)
            val lp = viewPager.layoutParams as ConstraintLayout.LayoutParams
            lp.dimensionRatio = "1:1"
            (findViewById<CollapsingToolbarLayout>(R.id.collapsingLayout).layoutParams as AppBarLayout.LayoutParams).scrollFlags =
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
            restoreSiblingViews()
            viewPager.canScroll = true
        } else {
            val lp = viewPager.layoutParams as ConstraintLayout.LayoutParams
            lp.dimensionRatio = "${ScreenUtils.getScreenWidth()}:${ScreenUtils.getScreenHeight()}"
            findViewById<AppBarLayout>(R.id.appBar).removeOnOffsetChangedListener(offsetChangedListener)
            (findViewById<CollapsingToolbarLayout>(R.id.collapsingLayout).layoutParams as AppBarLayout.LayoutParams).scrollFlags = 0
            hideSiblingViews()
            viewPager.canScroll = false
        }
    }

    /**
     * Clearing the list stops a later call from showing the same views again and marks the pager
     * as no longer full screen.
     */
    private fun restoreSiblingViews() {
        hiddenViews.forEach {
            it.visibility = VISIBLE
        }
        hiddenViews.clear()
    }

    private fun showServiceDialog(serverList: List<String>) {
        ServiceDialogFragment.newInstance(serverList).showDialog(supportFragmentManager)
    }

    /**
     * Each image becomes a PlantGoods tagged with this goodsId, and the preview opens at index,
     * carrying from_tab only when it is set.
     */
    override fun onGoodsImageClick(index: Int, images: List<String>) {
        val plantGoods = images.map { PlantGoods(it, goodsId.toString()) }.toCollection(ArrayList())
        val from = fromTab()

        if (from.isNullOrBlank()) {
            ARouter.getInstance().build("/seeding/pictures")
                    .withParcelableArrayList("list", plantGoods)
                    .withInt("position", index)
                    .navigation()
        } else {
            ARouter.getInstance().build("/seeding/pictures")
                    .withParcelableArrayList("list", plantGoods)
                    .withInt("position", index)
                    .withString("from_tab", from)
                    .navigation()
        }
    }

    /**
     * Closes both the base progress dialog and the download dialog, so every caller clears both.
     */
    override fun dismissProgressDialog() {
        super.dismissProgressDialog()
        progressDialog2?.dismiss()
    }

    /**
     * Reloads details and hides the error action bar; the details observer shows the bar again if
     * the retry fails.
     */
    override fun onErrorRetry() {
        viewModel.loadGoodsDetails(goodsId)
        findViewById<AppActionBar>(R.id.errorActionBar).visibility = GONE
    }

}
