/*
 * Routed service that opens share dialogs: a goods dialog by id, an invitation dialog, or a goods
 * dialog built from a show URL. Each method returns without doing anything when the
 * FragmentManager is null. The goods variants fetch IShareFriendService through ARouter to get a
 * friend-share URL for the goods id.
 */
package com.cymerio.howugo.share

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.share.IShareFriendService
import com.cymerio.component.share.IShareQrcodeService
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.framework.log.KLog

@Route(path = "/share1/qrcode")
class ShareQrcodeServiceImpl: IShareQrcodeService {

    companion object {
        private const val TAG = "ShareQrcodeServiceImpl"
    }

    override fun init(context: Context?) {
        KLog.info(TAG, "init ")
    }

    override fun showShareQrcodeDialog(goodsId: Int, fragmentManager: FragmentManager?) {
        fragmentManager ?: return
        val shareFriendService = ARouter.getInstance().navigation(IShareFriendService::class.java)
        val shareUrl = shareFriendService.getShareUrl(goodsId)
        val dialog = ShareGoodsDialog.newInstanceForGoods(goodsId, true, shareUrl)
        dialog.showDialog(fragmentManager)
    }

    override fun showQrcodeDialog(fragmentManager: FragmentManager?) {
        fragmentManager ?: return
        val dialog = ShareInviteDialog.newInstance()
        dialog.showDialog(fragmentManager)
    }

    override fun showQrcodeDialogWithInfo(
        showUrl: String?, shareUrl: String?, mpTitle: String?, mpPath: String?,
        ratio: String, showPrice: Boolean, fragmentManager: FragmentManager?
    ) {
        if (showUrl == null || fragmentManager == null) return
        val uri = Uri.parse(showUrl.replace("#", "fragment"))
        // When spuid is absent this falls back to 0, and that 0 is still passed to getShareUrl.
        val goodsId = uri.getQueryParameter("spuid")?.toIntOrZero()?:0
        val sourceTab = uri.getQueryParameter("from_tab")
        val shareFriendService = ARouter.getInstance().navigation(IShareFriendService::class.java)
        val friendShareUrl = shareFriendService.getShareUrl(goodsId)
        // Null optional strings are passed on as empty strings.
        val dialog = ShareGoodsDialog.newInstanceFromUrls(showUrl, shareUrl.orEmpty(), mpTitle.orEmpty(), mpPath.orEmpty(), ratio, showPrice, friendShareUrl, sourceTab)
        dialog.showDialog(fragmentManager)
    }
}
