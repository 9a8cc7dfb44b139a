/*
 * Caches share info for one goods item and uses it to share that item to a WeChat mini program or
 * to render a poster. reloadShareInfo fetches the info with a fresh UUID action id and stores it
 * in goodsShareResp, which isShareEnabled, shareContent and the bitmap builder then read;
 * refreshShareInfo or a failed reload clears it. shareContent builds a WXMiniProgramObject whose
 * page path carries the spu id, the last uid and the action id, and passes it with a cover bitmap
 * to WxShareApi. Lucky ids stored per goods id become the share url sent with each fetch, and they
 * are dropped on logout once init has registered the EventBus subscriber.
 */
package com.cymerio.howugo.share

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.auth.event.LogoutEvent
import com.cymerio.component.share.IShareFriendService
import com.cymerio.component.share.OnReloadShareInfoListener
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.getActivity
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.CommonPref
import com.cymerio.goods.R
import com.cymerio.howugo.ui.goods.model.formatPriceWithPrefix
import com.cymerio.share.WxShareApi
import com.cymerio.share.WxShareEvent
import com.cymerio.widget.toast.ToastUtil
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Route(path = "/goods/friendService")
class ShareFriendServiceImpl : IShareFriendService {
    /**
     * Null until a reload succeeds, and reset by refreshShareInfo or a failed reload; every share
     * step reads its spu data from here.
     */
    private var goodsShareResp: GoodsShareResp? = null
    private val shareRepo = ShareRepository()
    private val disposables = CompositeDisposable()
    private val taskObserver = ShareTaskObserver()
    /**
     * Keyed by goods id, filled by showShareInfo, read by getShareUrl and emptied by onLogout.
     */
    private val luckyIds = SparseArray<String>()

    private fun getSpuName(): String {
        return goodsShareResp?.spuinfo?.name ?: ""
    }

    /**
     * Afterwards isShareEnabled is false and shareAsyn shows the server error toast until
     * reloadShareInfo succeeds again.
     */
    override fun refreshShareInfo() {
        goodsShareResp = null
    }

    override fun init(context: Context) {
        KLog.info("ShareFriendServiceImpl", "init share to friend service")
        // Needed for onLogout to receive LogoutEvent; without it lucky ids survive a logout.
        EventBus.getDefault().register(this)
    }

    override fun isShareEnabled(): Boolean = goodsShareResp != null && goodsShareResp?.spuinfo != null

    @Subscribe
    fun onLogout(event: LogoutEvent) {
        luckyIds.clear()
    }

    private fun buildPagePath(shareActionId: String): String {
        // Falls back to 0 when no info is loaded. Example: spuid 42, uid 7 and action id abc give
        // pages/productDetail/productDetail?spuid=42&sharerid=7&shareActionId=abc.
        val spuid = goodsShareResp?.spuinfo?.spuid ?: 0
        return String.format("pages/productDetail/productDetail?spuid=%d&sharerid=%s&shareActionId=%s", spuid, LoginUtil.lastUid.toString(), shareActionId)
    }

    override fun reloadShareInfo(goodsId: Int, listener: OnReloadShareInfoListener?) {
        // Each reload gets a new action id, so repeated reloads for the same goods are told apart.
        val shareActionId = UUID.randomUUID().toString()
        val disposable = shareRepo.getGoodsShareInfo(goodsId, shareActionId, getShareUrl(goodsId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    goodsShareResp = it
                    listener?.onShareInfoReloaded(true)
                    KLog.info("ShareFriendServiceImpl", "get reqShareInfo $it")
                }, {
                    // Clearing on failure stops a later share from using info cached for another
                    // goods id.
                    goodsShareResp = null
                    listener?.onShareInfoReloaded(false)
                    KLog.error("ShareFriendServiceImpl", "getMiniProgramQrcode ", it)
                })
        disposables.add(disposable)
    }


    private fun getMiniProgramType(): Int {
        // Only debug builds read the mini_program preference; release builds always use type 0.
        return if (RuntimeInfo.debug) CommonPref.getInstance().getIntOrDefault("mini_program", 0) else 0
    }

    @SuppressLint("InflateParams")
    open fun genMiniProgramBitmap(): Single<Bitmap> {
        // The layout is inflated right away on the calling thread, because Observable.just takes a
        // value that already exists; only the emission happens later on the main thread.
        val single = Observable.just(LayoutInflater.from(RuntimeInfo.appContext).inflate(R.layout.layout_mini_program_share_goods, null))
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext { view: View ->
                    view.findViewById<TextView>(R.id.priceTv).run {
                        val priceWithPrefix = formatPriceWithPrefix(goodsShareResp?.spuinfo?.price ?: 0)
                        val ss = SpannableString(priceWithPrefix)
                        // Sets the first character of the formatted price to 14dp, leaving the
                        // rest at the layout's size.
                        ss.setSpan(AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        text = ss
                    }
                    val showprice = goodsShareResp?.spuinfo?.showprice ?: 0
                    val gprice = goodsShareResp?.spuinfo?.price ?: 0
                    // Example: showprice 1999 and price 1599 show 1999 struck through; equal
                    // values hide the field. With no info loaded both are 0, so this branch, and
                    // the !! below, only runs when goodsShareResp is non-null.
                    if (showprice > gprice) {
                        view.findViewById<TextView>(R.id.originPriceTv).run {
                            val originPrice = formatPriceWithPrefix(goodsShareResp!!.spuinfo.showprice)
                            text = SpannableString(originPrice).apply {
                                setSpan(StrikethroughSpan(), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                        }
                    } else {
                        view.findViewById<TextView>(R.id.originPriceTv).visibility = View.GONE
                    }
                }
                .observeOn(Schedulers.io())
                .flatMap { taskObserver.observeLoad(it, it.findViewById(R.id.miniGoodsImg), R.drawable.pic_defaultgraph, goodsShareResp?.spuinfo?.imgurl ?: "") }
                .map {
                    KLog.info("ShareFriendServiceImpl", "genMiniProgramBitmap " + "miniBrandImg result:" + it)
                    val shareBitmap = taskObserver.renderToBitmap(it)
                    (it.parent as? ViewGroup)?.removeView(it)
                    shareBitmap
                }
                .firstOrError()
        return single
    }

    private fun buildMiniProgramObject(shareActionId: String): WXMiniProgramObject {
        return WXMiniProgramObject().apply {
            userName = "MINI_PROGRAM_ORIGINAL_ID"
            webpageUrl = getWebpageUrl()
            miniprogramType = getMiniProgramType()
            path = buildPagePath(shareActionId)
        }
    }

    private fun share2MiniProgram(api: WxShareApi, miniProgramObj: WXMiniProgramObject, title: String, bitmap: Bitmap) {
        val shareDisposable = api.shareMiniProgram(miniProgramObj, title, bitmap = bitmap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ event: WxShareEvent ->
                    if (event.isSuccess) {
                        KLog.info("ShareFriendServiceImpl", "share2MiniProgram success")
                    } else {
                        ToastUtil.show(R.string.share_failed)
                    }
                }, { throwable: Throwable ->
                    KLog.error("ShareFriendServiceImpl", "share2MiniProgram", throwable)
                })
        disposables.add(shareDisposable)
    }

    override fun <T> shareContent(t: T, shareActionId: String) {
        // The caller must pass a WxShareApi; any other type makes this cast throw.
        val api = t as WxShareApi
        val bitmap = getShareBitmap()
        // getShareBitmap returns null in this class, so the share always goes through shareAsyn
        // and renders the bitmap first.
        if (bitmap != null) {
            share2MiniProgram(api, buildMiniProgramObject(shareActionId), getSpuName(), bitmap)
        } else {
            shareAsyn(api, shareActionId)
        }
    }

    open fun getShareBitmap(): Bitmap? {
        return null
    }

    private fun shareAsyn(api: WxShareApi, shareActionId: String) {
        // Same check as isShareEnabled, so without loaded info the user gets the server error
        // toast instead of an empty share.
        if (goodsShareResp != null && goodsShareResp?.spuinfo != null) {
            val genDisposable = genMiniProgramBitmap()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ bitmap: Bitmap? ->
                        KLog.debug("ShareFriendServiceImpl", "getMiniProgramObj $bitmap")
                        val miniProgramObj = buildMiniProgramObject(shareActionId)
                        val title = getSpuName()
                        share2MiniProgram(api, miniProgramObj, title, bitmap!!)
                    }, { throwable: Throwable ->
                        KLog.error("ShareFriendServiceImpl", "onActivityCreated", throwable)
                        // Any failure while building or rendering the bitmap ends here, so the
                        // user gets the hold-on toast.
                        ToastUtil.show(R.string.hold_on_please)
                    })
            disposables.add(genDisposable)
        } else {
            ToastUtil.show(R.string.server_data_error)
        }
    }

    private fun getWebpageUrl(): String = "https://www.shop.example"

    override fun createPosterBitmap(view: ViewGroup, goodsId: Int, shareActionId: String): Observable<Bitmap> {
        // Null when the hosting activity or the from_tab extra is missing.
        val fromTab = view.context.getActivity()?.intent?.getStringExtra("from_tab")
        // Fetches its own share info with the caller's action id and does not update
        // goodsShareResp, so posters do not depend on reloadShareInfo.
        return shareRepo.getGoodsShareInfo(goodsId, shareActionId, getShareUrl(goodsId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(Function {
                    // Renders the poster into the given view group from the fetched info, the
                    // action id and fromTab.
                    ShareGoodsView(view)
                            .shareAsBitmap(it, shareActionId, fromTab)
                            .observeOn(AndroidSchedulers.mainThread())
                })
    }

    override fun showShareInfo(goodsId: Int, luckyId: String) {
        // A second call for the same goods id replaces the earlier lucky id.
        luckyIds.put(goodsId, luckyId)
    }

    /**
     * Empty when no lucky id was stored for this goodsId since the last logout.
     */
    override fun getShareUrl(goodsId: Int): String = luckyIds[goodsId] ?: ""
}
