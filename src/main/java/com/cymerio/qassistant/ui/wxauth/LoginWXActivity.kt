/*
 * Runs the WeChat QR-code login screen. It first asks AccountViewModel for the bound accounts,
 * then uses the first account's online and bound flags to either request a QR code from
 * WxAuthViewModel or offer a relogin dialog. A received QR code is shown and its id is passed at
 * once to confirmWxLogin, whose result updates WxBindUtil, broadcasts ConfirmLoginEvent and closes
 * the screen on success. The single progressDialog3 is shown before each account or QR request and
 * dismissed by the observers. A tips-text span shares the loaded QR bitmap through WXAuthApi.
 */
package com.cymerio.qassistant.ui.wxauth

import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.wx.CommonRes
import com.cymerio.component.wx.ConfirmLoginEvent
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.context.getSupportColor
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.task.dialog.OpenWxReloginDialog
import com.cymerio.qassistant.ui.task.model.AccountViewModel
import com.cymerio.qassistant.ui.task.model.BackCodeLoginEvent
import com.cymerio.qassistant.ui.wxauth.model.IdLoginRes
import com.cymerio.qassistant.utils.prepareBitmap
import com.cymerio.ui.dialog.ProgressDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/wxauth/loginwx")
class LoginWXActivity : BaseActivity() {
    private val wxAuthApi: WXAuthApi = WXAuthApi()
    /**
     * Stays null until Glide has delivered the QR image; sharing before then ends in WXAuthApi's
     * not-ready toast.
     */
    private var qrBitmap: Bitmap? = null
    private val clickGoForwardListener: OnClickSpanListener = object : OnClickSpanListener {
        override fun onClick() = wxAuthApi.shareImage(qrBitmap)
    }
    private lateinit var wxAuthViewModel: WxAuthViewModel
    private lateinit var qrCodeView: ImageView
    private lateinit var accountViewModel: AccountViewModel
    private lateinit var progressDialog3: ProgressDialog

    /**
     * Observers bound to this activity only receive values once it is started, which is after
     * onCreate has assigned progressDialog3 and wxAuthViewModel that these lambdas use.
     */
    fun initViewModels() {
        accountViewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        accountViewModel.getAccounts().observe(this, Observer { value ->
            progressDialog3.dismiss()
            // Only the first account is used. An online account needs no action, an offline
            // unbound one gets a fresh QR code, and an offline bound one gets the relogin dialog.
            if (value.isNullOrEmpty().not()) {
                val account = value!![0]
                WxBindUtil.saveWxInfo(
                    account.id, account.nickName, account.headUrl, account
                        .isOnline, account.isBinded, account.isAuthorized
                )
                if (account.isOnline.not()) {
                    if (account.isBinded.not()) {
                        wxAuthViewModel.requestWxLogin()
                    } else {
                        OpenWxReloginDialog.create(this, this, true).show()
                    }
                }
            } else {
                // A null or empty list resets the saved WeChat info to empty strings and all-false
                // flags before requesting a QR code.
                WxBindUtil.saveWxInfo(
                    wxId = "",
                    nickName = "",
                    headUrl = "",
                    online = false,
                    wxBind = false,
                    authorized = false
                )
                wxAuthViewModel.requestWxLogin()
            }
        })
        wxAuthViewModel = ViewModelProviders.of(this).get(WxAuthViewModel::class.java)
        wxAuthViewModel.qrCodeResult.observe(this, Observer { loginRes: IdLoginRes? ->
            progressDialog3.dismiss()
            // A null result is how WxAuthViewModel reports a failed QR request, so this branch
            // swaps between the QR image and the refresh panel.
            if (loginRes != null) {
                val qrImageView = findViewById<ImageView>(R.id.iv_login_qr_code)
                qrImageView.visibility = View.VISIBLE
                val refreshView = findViewById<RelativeLayout>(R.id.rl_qr_refresh)
                refreshView.visibility = View.GONE

                // qrBitmap is set only when the download finishes, so a share tapped earlier still
                // sees null.
                Glide.with(this@LoginWXActivity)
                    .asBitmap()
                    .load(loginRes.qrCodeUrl)
                    .into(object : BitmapImageViewTarget(qrCodeView) {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            super.onResourceReady(resource, transition)
                            qrBitmap = resource.prepareBitmap()
                        }
                    })
                // Confirmation starts right after the QR code is shown, using the id from the same
                // response; state 0 is the value kept while that confirmation is pending.
                WxBindUtil.setState(0)
                wxAuthViewModel.confirmWxLogin(loginRes.id)
            } else {
                val qrImageView = findViewById<ImageView>(R.id.iv_login_qr_code)
                qrImageView.visibility = View.GONE
                val refreshView = findViewById<RelativeLayout>(R.id.rl_qr_refresh)
                refreshView.visibility = View.VISIBLE
                // Refreshing goes back through bindWxAccount, so the account check runs again
                // before any new QR code is requested.
                findViewById<ImageView>(R.id.btn_login_qr_refresh).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        progressDialog3.show()
                        accountViewModel.bindWxAccount()
                    }
                })
            }
        })

        // On success this sets state 2 and the online and authorized flags, tells subscribers
        // through ConfirmLoginEvent(true) and closes the screen. On failure it posts false and
        // sets state 1, leaving the screen open.
        wxAuthViewModel.confirmResult.observe(this, Observer { commonRes: CommonRes? ->
            if (commonRes != null) {
                // 标记微信已授权并在线
                WxBindUtil.setState(2)
                WxBindUtil.setOnline(true)
                WxBindUtil.setAuthorized(true)
                EventBus.getDefault().post(ConfirmLoginEvent(true))
                finish()
            } else {
                EventBus.getDefault().post(ConfirmLoginEvent(false))
                WxBindUtil.setState(1)
            }
        })
    }

    /**
     * Posted from elsewhere to ask for a new QR code; MAIN delivery lets it touch the dialog and
     * view model on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun backLoginWx(backCodeLoginEvent: BackCodeLoginEvent) {
        progressDialog3.show()
        wxAuthViewModel.requestWxLogin()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The WeChat client must exist before the tips span can share through it.
        wxAuthApi.register()
        initViewModels()
        EventBus.getDefault().register(this)
        progressDialog3 = ProgressDialog(this)
        progressDialog3.setMessage(R.string.progress_login3)
        progressDialog3.show()
        // Starts the account check whose observer decides between the QR request and the relogin
        // dialog.
        accountViewModel.bindWxAccount()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register in onCreate so the bus stops delivering BackCodeLoginEvent to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_wx
    }

    override fun afterCreate() {
        super.afterCreate()
        // The Glide target in initViewModels draws into qrCodeView, so it has to be assigned
        // before a QR result arrives.
        qrCodeView = findViewById(R.id.iv_login_qr_code)

        // Tapping the QR image reloads it through the same account check as the refresh button.
        findViewById<ImageView>(R.id.iv_login_qr_code).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                progressDialog3.show()
                accountViewModel.bindWxAccount()
            }
        })

        val tips = findViewById<TextView>(R.id.tv_create_qr_tips)
        val fullTxt = tips.getText()
        val spannableTips = SpannableString(fullTxt)
        // The span runs from the first 去 to the end of the text, for example indexes 6 to 10 in a
        // 10-character tip. Without a 去, indexOf gives -1 and no span is added.
        val start = fullTxt.indexOf("去")
        applyClickSpan(start, fullTxt.length, clickGoForwardListener, spannableTips)
        tips.setText(spannableTips)
        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick; the transparent
        // highlight hides the pressed-state background.
        tips.setMovementMethod(LinkMovementMethod.getInstance())
        tips.setHighlightColor(getSupportColor(tips.context, android.R.color.transparent))

    }

    private fun applyClickSpan(start: Int, end: Int, listener: OnClickSpanListener, spannableTips: SpannableString) {
        // Skips a missing marker (-1) or an empty or reversed range, leaving the text without a
        // link.
        if (start == -1 || end <= start) {
            return
        }
        spannableTips.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener.onClick()
            }

            // Draws the link in the theme colour with no underline or shadow.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = getSupportColor(this@LoginWXActivity, R.color.app_color_theme_1)
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }, start, end, 33)
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }
}
