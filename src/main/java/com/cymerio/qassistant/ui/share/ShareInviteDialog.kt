/*
 * Shows an invite-sharing dialog that fetches the share data when it opens and fills the avatar,
 * name and QR code views. It also supplies the mini-program path, thumbnail bitmap and title for
 * sharing. initViews registers the three views with the base class before it calls
 * requestShareInfo, so the response has views to bind to. captureView renders the laid-out view
 * into a bitmap for image sharing.
 */
package com.cymerio.qassistant.ui.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.log.KLog
import com.cymerio.howugo.error.showErrorMsg
import com.cymerio.qassistant.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ShareInviteDialog : BaseShareDialog() {
    companion object {
        fun newInstance(): ShareInviteDialog {
            return ShareInviteDialog()
        }
    }

    /**
     * Runs the fetch on the io scheduler and handles the result on the main thread, and
     * addDisposable hands the subscription to the base class. On success, the progress indicator
     * is hidden only after the QR code and user are bound. On error, the message falls back to the
     * QR-failed string and onLoadFailed is called.
     */
    private fun requestShareInfo() {
        showProgress()
        addDisposable(
                repository.fetchInviteShare()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            showQrcode(it.qrcodeurl)
                            bindUser(it.uinfo)
                            hideProgress()
                            KLog.i("ShareInviteDialog", "get reqShareInfo")
                        }, Consumer<Throwable> { e ->
                            KLog.e("ShareInviteDialog", "getMiniProgramQrcode ", e)
                            showErrorMsg(e, R.string.laike_qr_code_create_failed)
                            onLoadFailed()
                        }))
    }


    /**
     * The bitmap takes the view's current width and height, so the view must already be laid out,
     * because createBitmap throws on a zero size.
     */
    override fun captureView(view: View): Bitmap {
        // Capture with a plain background and the placeholder logo, then restore the view
        view.setBackgroundResource(R.color.white)
        val ivLogo = view.findViewById<ImageView>(R.id.ivLogo)
        ivLogo.setImageResource(R.drawable.ic_empty_logo)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        // After drawing, the logo is loaded again through Glide with the dialog's transformation,
        // and the top background image is put back.
        Glide.with(view).load(R.drawable.ic_empty_logo)
                .a(transformation).into(ivLogo)

        view.setBackgroundResource(R.drawable.png_share_invite_top)
        return bitmap
    }

    override fun initViews(root: View) {
        super.initViews(root)
        setAvatarView(root.findViewById(R.id.ivAvatar))
        setNameView(root.findViewById(R.id.tvName))
        setQrcodeView(root.findViewById(R.id.ivQrCode))
        requestShareInfo()
    }

    /**
     * The uid goes into the shareid query parameter of the same page that ShareRepository requests
     * the QR code for.
     */
    override val miniProgramPath: String
        get() = String.format("pages/productList/productList?shareid=%s", LoginUtil.getUid().toString())

    override val shareBitmap: Bitmap
        get() = BitmapFactory.decodeResource(resources, R.drawable.wx_share_invitation)

    override val shareTitle: String
        get() = getString(R.string.share_invite_tip)

    /**
     * The layout must contain ivAvatar, tvName, ivQrCode and ivLogo, because initViews and
     * captureView look them up by id.
     */
    override fun getLayoutId(): Int {
        return R.layout.share_invite
    }
}
