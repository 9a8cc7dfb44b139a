/*
 * Shows an invitation share dialog. Once its views are bound, it requests invite info keyed by a
 * random id held by this instance. On success it fills the QR code, user info and content. On
 * failure it reports the error and closes itself. It also supplies the share bitmap, title, action
 * id and mini-program path that the base share dialog asks for, and the same random id is both the
 * request key and the share action.
 */
package com.cymerio.howugo.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cymerio.auth.error.showErrorMsg
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.goods.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.UUID

class ShareInviteDialog : BaseShareDialog() {

    /**
     * Filled from the invite response on success and empty until then.
     */
    private var shareId = String.empty()

    /**
     * Created once for each dialog, so the request and every share from one dialog carry the same
     * id, while a new dialog gets a fresh one.
     */
    private val uuid: String = UUID.randomUUID().toString()

    companion object {
        private const val TAG = "ShareInviteDialog"

        fun newInstance(): ShareInviteDialog = ShareInviteDialog()
    }

    override fun getLayoutId() = R.layout.layout_share_invite_dialog

    override fun getShareBitmap(): Bitmap {
        return BitmapFactory.decodeResource(resources, R.drawable.wx_share_invitation)
    }

    override fun getShareTitle(): String {
        return getString(R.string.share_invite_tip)
    }

    override fun getShareAction(): String {
        return uuid
    }

    fun loadShareInfo() {
        showLoading()
        // The request runs on the IO scheduler and is observed on the main thread because the
        // callbacks touch views. The disposable goes to addDisposable.
        val disposable = repository.getInviteInfo(uuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { resp ->
                    loadQrcode(resp.qrcodeurl)
                    bindUserInfo(resp.uinfo)
                    shareId = resp.shareId
                    showContent()

                    KLog.info(TAG, "get reqShareInfo")
                },
                { e ->
                    KLog.error(TAG, "getMiniProgramQrcode ", e)
                    e.showErrorMsg(R.string.get_data_error)
                    // Uses the state-loss variant because the error can arrive after the host has
                    // saved its state.
                    dismissAllowingStateLoss()
                })
        addDisposable(disposable)
    }

    override fun onBindView(root: View) {
        super.onBindView(root)
        avatarImg = root.findViewById(R.id.avatarImg)
        nickTv = root.findViewById(R.id.nickTv)
        qrcodeImg = root.findViewById(R.id.qrcodeImg)
        // The lookups above must come first, because the success callback writes into these views.
        loadShareInfo()
    }

    /**
     * Swaps in a flat background and top image, then draws the view at its current size into an
     * ARGB_8888 bitmap. After that it reloads the top image through Glide with the transformation
     * and restores the drawable background. The view must already be laid out, since a zero width
     * or height makes createBitmap throw.
     */
    override fun captureView(view: View): Bitmap {
        view.setBackgroundResource(R.color.windowBgColor)
        val topBg: ImageView = view.findViewById(R.id.topBg)
        topBg.setImageResource(R.drawable.share_title)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)

        Glide.with(view)
            .load(R.drawable.share_title)
            .transform(transformation)
            .into(topBg)

        view.setBackgroundResource(R.drawable.shape_white_10_bg)
        return bitmap
    }

    override fun getMiniProgramPath(shareActionId: String): String {
        // For example, uid 42 and action "abc" give
        // "pages/productList/productList?shareid=42&shareActionId=abc".
        return String.format("pages/productList/productList?shareid=%s&shareActionId=%s", LoginUtil.getLastUid().toString(), shareActionId)
    }
}
