/*
 * Shows a re-login dialog that drives a QR-code login through two view models, using the activity
 * and lifecycle owner stored by show2. onCreate registers wxAuthApi, sizes the window and shows
 * the stored avatar and nickname. It then asks accountViewModel for accounts. The account observer
 * either requests a login QR code or hands off to OpenWxReloginDialog. The QR observer shows the
 * image and starts confirmWxLogin, and the confirm observer records the outcome in WxBindUtil and
 * posts a ConfirmLoginEvent. onStop unregisters wxAuthApi.
 */
package com.cymerio.qassistant.ui.task.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.cymerio.achitecture.BaseDialog
import com.cymerio.component.wx.ConfirmLoginEvent
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.wxauth.WXAuthApi
import com.cymerio.qassistant.ui.wxauth.WxAuthViewModel
import com.cymerio.qassistant.utils.processBitmap
import com.cymerio.qassistant.ui.task.model.AccountViewModel
import org.greenrobot.eventbus.EventBus

//重新登录dialog
class ScanCodeReloginDialog(activity: Activity, private val reloginOnly: Boolean) : BaseDialog(activity) {

	/**
	 * The companion fields are shared by every instance, and onCreate and the observers
	 * dereference them with !!, so show2 must run before the dialog is created; show2 only returns
	 * the dialog and does not show it.
	 */
	companion object {
		private var mActivity: Activity? = null
		private var lifecycleOwner: LifecycleOwner? = null
		fun show2(activity: Activity, owner: androidx.lifecycle.LifecycleOwner, reloginOnly: Boolean = true): ScanCodeReloginDialog {
			mActivity = activity
			lifecycleOwner = owner
			return ScanCodeReloginDialog(activity, reloginOnly)
		}
	}

	private val wxAuthApi = WXAuthApi()
	private val accountViewModel = AccountViewModel()
	private val wxAuthViewModel = WxAuthViewModel()
	private lateinit var ivQRCode: ImageView
	/**
	 * Stays null until Glide delivers the QR image, so a share tap before then passes null to
	 * shareImage.
	 */
	private var qrCodeBitmap: Bitmap? = null

	override fun getDialogKey() = 1008

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.dialog_relogin_scan_qr_code)
		wxAuthApi.register()
		// 设置宽度
		val dialogWindow = window
		val lp = dialogWindow?.attributes
		if (lp != null) {
			// The width is 90% of the screen, for example 1080 px gives 972 px; the height wraps
			// the content.
			lp.width = (ScreenUtils.getScreenWidth() * 0.9).toInt()
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT
		}
		window?.attributes = lp
		ivQRCode = findViewById(R.id.iv_wx_qr_code)
		val ivHeadImg: ImageView = findViewById(R.id.iv_wx_head_img)
		// The avatar view is hidden when no head URL is stored.
		if (WxBindUtil.instance.getHeadUrl().isNullOrEmpty()) {
			ivHeadImg.visibility = View.GONE
		} else {
			Glide.with(mActivity!!)
				.load(WxBindUtil.instance.getHeadUrl())
				.placeholder(R.drawable.ic_logo)
				.error(R.drawable.ic_logo)
				.into(ivHeadImg)
		}
		if (WxBindUtil.instance.getNickName().isNullOrEmpty()) {
			val tvNickName: TextView = findViewById(R.id.tv_wx_nick_name)
			tvNickName.visibility = View.GONE
		} else {
			val tvNickName: TextView = findViewById(R.id.tv_wx_nick_name)
			tvNickName.text = WxBindUtil.instance.getNickName()
		}
		val tvMethodOneClick: TextView = findViewById(R.id.tv_method_one_click)
		tvMethodOneClick.setOnClickListener {
			wxAuthApi.shareImage(qrCodeBitmap)
		}
		// Tapping the QR code reruns the account check, which leads back to a new login request
		// when the account is offline.
		ivQRCode.setOnClickListener {
			accountViewModel.bindWxAccount()
		}

		// The result is handled by the observer that observeViewModels registers on getAccounts.
		accountViewModel.bindWxAccount()

		observeViewModels()
		observeLoginResult()
	}

	override fun getPriority() = 2

	override fun onStop() {
		super.onStop()
		wxAuthApi.unregister()
	}

	/**
	 * A non-null confirm result marks the user online and authorized, sets state 2, posts a
	 * success event and closes the dialog. A null result sets state 1 and posts a failure event,
	 * leaving the dialog open.
	 */
	fun observeLoginResult() {
		wxAuthViewModel.confirmResult.observe(lifecycleOwner!!, Observer {
			if (it != null) {
				WxBindUtil.instance.setOnline(true)
				WxBindUtil.instance.setAuthorized(true)
				WxBindUtil.instance.setState(2)
				EventBus.getDefault().post(ConfirmLoginEvent(true))
				dismiss()
			} else {
				WxBindUtil.instance.setState(1)
				EventBus.getDefault().post(ConfirmLoginEvent(false))
			}
		})

	}

	fun observeViewModels() {
		accountViewModel.getAccounts().observe(lifecycleOwner!!, Observer { accounts ->
			if (!accounts.isNullOrEmpty()) {
				// Only the first account is checked, and an online account triggers nothing.
				val wx = accounts[0]
				if (!wx.isOnline) {
					WxBindUtil.instance.saveWxInfo(wx.id, wx.nickName, wx.headUrl, wx.isOnline, wx.isBinded, wx.isAuthorized)
					// A bound account is sent to OpenWxReloginDialog unless the dialog is
					// relogin-only; an unbound account, or any account in relogin-only mode, gets
					// a new QR login request.
					if (wx.isBinded && !reloginOnly) {
						dismiss()
						OpenWxReloginDialog.create(mActivity!!, lifecycleOwner!!, false).show()
					} else {
						wxAuthViewModel.requestWxLogin()
					}
				}
			} else {
				// A null or empty list clears the stored info before requesting a login.
				WxBindUtil.instance.saveWxInfo("", "", "", false, false, false)
				wxAuthViewModel.requestWxLogin()
			}
		})

		wxAuthViewModel.qrCodeResult.observe(lifecycleOwner!!, Observer {
			if (it != null) {
				val qrCodeImg: ImageView = findViewById(R.id.iv_wx_qr_code)
				qrCodeImg.visibility = View.VISIBLE
				val qrCodeRefresh: RelativeLayout = findViewById(R.id.rl_qr_refresh)
				qrCodeRefresh.visibility = View.GONE
				// The loaded image is shown in ivQRCode, and a processed copy is kept for the
				// share button.
				Glide.with(mActivity!!).asBitmap().load(it.qrCodeUrl).into(object : BitmapImageViewTarget(ivQRCode) {
					override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
						super.onResourceReady(resource, transition)
						qrCodeBitmap = resource.processBitmap()
					}
				})
				// Confirmation starts as soon as the QR result arrives, and its outcome comes back
				// through confirmResult.
				wxAuthViewModel.confirmWxLogin(it.id)
			} else {
				// With no QR result, the image is replaced by a refresh button that restarts the
				// account check.
				val qrCodeImg: ImageView = findViewById(R.id.iv_wx_qr_code)
				qrCodeImg.visibility = View.GONE
				val qrCodeRefresh: RelativeLayout = findViewById(R.id.rl_qr_refresh)
				qrCodeRefresh.visibility = View.VISIBLE
				val imgViewRefresh: ImageView = findViewById(R.id.btn_login_qr_refresh)
				imgViewRefresh.setOnClickListener {
					accountViewModel.bindWxAccount()
				}
			}
		})
	}
}
