/*
 * Share dialog for one goods item, reachable by route or built by the two factories, whose bundle
 * keys ARouter injects into the @Autowired fields in onCreate. onBindView finds the views and
 * calls requestShareInfo, which fetches share info on the io scheduler and binds it on the main
 * thread through the IGoodsState carried in the response. The base-class hooks loadBitmap,
 * getMiniProgramPath and reportShare then read shareResp, uuid and the injected fields. loadBitmap
 * therefore needs the request to have succeeded first.
 */
package com.cymerio.howugo.share

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.auth.error.showErrorMsg
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.share.IShareReportService
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.framework.log.KLog
import com.cymerio.goods.R
import com.cymerio.howugo.share.activity.IGoodsState
import com.cymerio.howugo.share.activity.NormalGoodsState
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.UUID

@Route(path = "/goods/shareGoods")
class ShareGoodsDialog : BaseShareDialog() {

    /**
     * Set from the "spuId" argument; onCreate replaces it when showH5Url carries a spuid, and null
     * is treated as 0 wherever it is read.
     */
    @JvmField
    @Autowired(name = "spuId")
    var mGoodsId: Int? = 0

    @JvmField
    @Autowired(name = "showH5Url")
    var showH5Url: String? = String.empty

    @JvmField
    @Autowired(name = "isAutoShare")
    var isAutoShare: Boolean = false

    @JvmField
    @Autowired(name = "from_tab")
    var fromTab: String? = null

    @JvmField
    @Autowired(name = "luckyId")
    var luckId: String? = null

    override fun getShareTitle(): String {
        return shareResp?.spuinfo?.name ?: ""
    }


    override fun getLayoutId(): Int = R.layout.layout_share_goods_dialog
    private var shareResp: GoodsShareResp? = null
    /**
     * Created once per dialog instance. It is returned as the share action and sent with the
     * share-info request.
     */
    private val uuid: String = UUID.randomUUID().toString()
    /**
     * Used until a successful response replaces it with that response's goodsState.
     */
    private var goodsState: IGoodsState = NormalGoodsState()

    override fun getShareAction(): String = uuid

    companion object {


        fun newInstanceFromUrls(showH5Url: String, shareH5Url:String, wxMpTitle: String, wxMpPath: String, pageRatio: String, isAutoShare: Boolean = false, luckyId: String?, fromTab: String?): ShareGoodsDialog {
            return ShareGoodsDialog().also {
                val bundle = Bundle()
                bundle.putString("showH5Url", showH5Url)
                bundle.putString("shareH5Url", shareH5Url)
                bundle.putString("wxMpTitle", wxMpTitle)
                bundle.putString("wxMpPath", wxMpPath)
                bundle.putString("ratio", pageRatio)
                bundle.putBoolean("isAutoShare", isAutoShare)
                bundle.putString("luckyId", luckyId)
                bundle.putString("from_tab", fromTab)
                it.arguments = bundle
            }
        }

        fun newInstanceForGoods(spuId: Int, isAutoShare: Boolean = false, luckId: String? = null,fromTab: String? = null): ShareGoodsDialog {
            return ShareGoodsDialog().also {
                val bundle = Bundle()
                bundle.putInt("spuId", spuId)
                bundle.putBoolean("isAutoShare", isAutoShare)
                bundle.putString("luckyId", luckId)
                bundle.putString("from_tab", fromTab)
                it.arguments = bundle
            }
        }
    }


    fun requestShareInfo() {
        showLoading()
        // A null id is requested as 0 and a null lucky id as an empty string.
        val goodsId = mGoodsId?:0
        val shareData = repository.getGoodsShareInfo(goodsId, uuid,luckId?:"")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // shareResp and goodsState must be set before binding, because bindShareResp
                    // renders through goodsState and loadBitmap later reads shareResp.
                    shareResp = it
                    goodsState = it.goodsState
                    bindShareResp(it)
                    bindUserInfo(it.uinfo)
                    // In auto-share mode the share starts at once, and bindShareResp does not make
                    // contentLayout visible.
                    if (isAutoShare) {
                        shareDefault()
                    }
                    showContent()
                    KLog.info("ShareGoodsDialog", "get reqShareInfo")
                }, {
                    KLog.error("ShareGoodsDialog", "reqShareInfo ", it)
                    it.showErrorMsg(R.string.get_data_error)
                    // dismissAllowingStateLoss does not throw if the host state has already been
                    // saved by the time the error arrives.
                    dismissAllowingStateLoss()
                })
        addDisposable(shareData)
    }

    /**
     * Builds the report map from showH5Url's query parameters and then adds fixed fields. For
     * example, "h/p#/d?spuid=5&a=1" becomes "h/pfragment/d?spuid=5&a=1", which yields spuid=5 and
     * a=1 and later spu=5.
     */
    override fun reportShare(shareActionId: String) {
        // "#" is replaced so that parameters after it are still parsed as query parameters
        val data = showH5Url?.replace("#", "fragment")?.let {Uri.parse(it)  }
                ?.let { uri ->
                    uri.queryParameterNames.map {
                        it to (uri.getQueryParameter(it) ?: "")
                    }.toMap().toMutableMap()
                } ?: mutableMapOf()
        data["share_action"] = shareActionId
        data["action"] = "SHARE_MINI_PROGRAM"
        // A spuid from the URL takes precedence. The current goods id is used only when none is
        // present, or an empty string if that id is null; spu then copies spuid.
        if (data["spuid"] == null) {
            data["spuid"] = mGoodsId?.toString() ?: ""
        }
        data["spuid"]?.let {
            data["spu"] = it
        }
        luckId?.let {
            data["luckyBagId"] = it
        }
        val reportService = ARouter.getInstance().navigation(IShareReportService::class.java)
        reportService.reportShareExtras(data)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        // Injection must run first so that showH5Url holds the argument. A spuid query value, for
        // example spuid=12, overrides the injected goods id.
        showH5Url?.replace("#","fragment")?.let {
            val uri = Uri.parse(it)
            mGoodsId = uri.getQueryParameter("spuid")?.toIntOrZero() ?: mGoodsId
        }
    }

    override fun loadBitmap(): Single<Bitmap> {
        // Both non-null assertions throw if the dialog is detached or the share-info request has
        // not yet succeeded.
        return goodsState.getMiniProgramBitmap(context!!, shareResp!!)
    }

    override fun getSpuId(): Int {
        return mGoodsId?:0
    }
    override fun onBindView(root: View) {
        super.onBindView(root)
        avatarImg = root.findViewById(R.id.avatarImg)
        nickTv = root.findViewById(R.id.nickTv)
        qrcodeImg = root.findViewById(R.id.qrcodeImg)
        rootView = root
        // The request starts after the views are looked up, because its success callback binds
        // into them.
        requestShareInfo()
    }

    var rootView: View? = null
    private fun bindShareResp(shareResp: GoodsShareResp) {
        // requireView throws if the dialog's view is gone when the response arrives.
        goodsState.renderContent(requireView().findViewById<FrameLayout>(R.id.roundBg), this, shareResp)
        if (!isAutoShare) {
            requireView().findViewById<LinearLayout>(R.id.contentLayout).visibility = View.VISIBLE
        }
    }

    override fun captureView(view: View): Bitmap {
        // RGB_565 drops alpha, so transparent areas do not stay transparent. The view must already
        // be laid out, since a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * For example, spuid 7, last uid 42 and action "a" give
     * "pages/productDetail/productDetail?spuid=7&sharerid=42&shareActionId=a". luckyBagId is
     * appended only when non-empty, from_tab whenever it is non-null, and no value is URL-encoded.
     */
    override fun getMiniProgramPath(shareActionId: String): String {
        val gid = shareResp?.spuinfo?.spuid ?: 0
        var ret = String.format("pages/productDetail/productDetail?spuid=%d&sharerid=%s&shareActionId=%s", gid, LoginUtil.lastUid.toString(), shareActionId)
        if (!luckId.isNullOrEmpty()) {
            ret += "&luckyBagId=$luckId"
        }
        if(fromTab != null){
            ret += "&from_tab=$fromTab"
        }
        return ret
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
