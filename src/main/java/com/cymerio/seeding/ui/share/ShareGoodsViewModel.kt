/*
 * Opens the goods-sharing QR dialog for one product, either from a known id and name or after
 * loading the product first. All three public entry points end in showShareQrcode, which builds
 * the links and hands them to the IShareQrcodeService found through ARouter; only fetchSpuAndShare
 * uses the network. Its subscription is kept in disposables, so onCleared cancels a lookup that is
 * still running when the screen goes away, and no dialog opens afterwards.
 */
package com.cymerio.seeding.ui.share

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.share.IShareQrcodeService
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.seeding.R
import com.cymerio.seeding.http.UriProvider
import com.cymerio.seeding.ui.goods.repository.GoodsRepository
import com.cymerio.widget.toast.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.UUID

class ShareGoodsViewModel : ViewModel() {
    private val repository = GoodsRepository()
    private val disposables = CompositeDisposable()
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    /**
     * Looks up a single spu on the io thread, then shows the dialog on the main thread using the
     * name returned by the server.
     */
    fun fetchSpuAndShare(
        spuId: Int,
        zcId: String,
        fromTab: String?,
        fragmentManager: FragmentManager
    ) {
        KLog.info(TAG, "shareGoods $spuId")
        disposables.add(repository.requestGoodsList(listOf(spuId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Only the first match is used; an empty result shows share_error instead of a
                // dialog, and request failures go to ShareGoodsErrorConsumer.
                val goodsInfo = it.firstOrNull()
                if (goodsInfo != null) {
                    showShareQrcode(
                        goodsInfo.spuId,
                        goodsInfo.spuinfo.name,
                        zcId,
                        fromTab,
                        isAuto = false,
                        fragmentManager = fragmentManager
                    )
                } else {
                    toast(RuntimeInfo.appContext, R.string.share_error)
                }
                KLog.info(TAG, "shareGoods $it")
            }, ShareGoodsErrorConsumer)
        )
    }

    fun shareGoods(spuId: Int, name: String, zcId: String, fromTab: String?, fragmentManager: FragmentManager) {
        KLog.info(TAG, "shareGoods $spuId $name")
        showShareQrcode(spuId, name, zcId, fromTab, isAuto = false, fragmentManager = fragmentManager)
    }

    /**
     * Same as shareGoods, except it passes isAuto = true to the dialog service.
     */
    fun autoShareGoods(spuId: Int, name: String, zcId: String, fromTab: String?, fragmentManager: FragmentManager) {
        KLog.info(TAG, "autoShareGoods $spuId $name")
        showShareQrcode(spuId, name, zcId, fromTab, isAuto = true, fragmentManager = fragmentManager)
    }

    private fun showShareQrcode(spuId: Int, name: String, zcid: String, fromTab: String?, isAuto: Boolean, fragmentManager: FragmentManager) {
        // One random uuid goes into both the image link and the share link as share_action, tying
        // them to the same share event; each call makes a new one.
        val uuid = UUID.randomUUID()
        // A null fromTab is written into the links as the text null.
        val imgUrl = "${UriProvider.baseUrl}/share/productShowUrl?spuid=$spuId&zcid=$zcid&share_action=$uuid&from_tab=$fromTab"
        val url = "${UriProvider.baseUrl}/share/productShareUrl?spuid=$spuId&share_action=$uuid&from_tab=$fromTab"
        // The page path carries only spuid and from_tab, not zcid or share_action.
        val page = "pages/productDetail/productDetail?spuid=$spuId&from_tab=$fromTab"
        ARouter.getInstance().navigation(IShareQrcodeService::class.java)
            .showQrcodeDialogWithInfo(imgUrl, url, name, page, "75:109", isAuto, fragmentManager)
    }

    companion object {
        private const val TAG = "ShareGoodsViewModel"
    }
}
