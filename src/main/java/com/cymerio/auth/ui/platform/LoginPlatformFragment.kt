/*
 * Shows the platform login screen, which has a WeChat button, a phone-login button and a terms
 * line whose two 《…》 segments become clickable links to web pages. A WeChat tap runs
 * wxAuthApi.authorize on an IO thread. The returned code and the WX_APP_ID meta-data go to
 * WXLoginViewModel. Results come back through that view model's LiveData and lead to the main
 * route, a seller-status check, the WeChat bind screen or a toast. wxAuthApi is registered in
 * onAttach and unregistered in onDetach, which also clears pending subscriptions.
 */
package com.cymerio.auth.ui.platform

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseFragment
import com.cymerio.auth.R
import com.cymerio.auth.error.showErrorMsg
import com.cymerio.auth.ui.LoginActivity
import com.cymerio.auth.ui.dialog.BindPhoneTipDialog
import com.cymerio.auth.ui.dialog.IBindDialogClickListener
import com.cymerio.auth.ui.login.LoginPhoneViewModel
import com.cymerio.auth.wechat.WxAuthApi
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.getSupportColor
import com.cymerio.framework.log.KLog
import com.cymerio.framework.packages.getMetaData
import com.cymerio.framework.packages.isInstall
import com.cymerio.widget.toast.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

private const val TAG = "LoginPlatformFragment"

class LoginPlatformFragment : BaseFragment(), IBindDialogClickListener {

    /**
     * Holds the WeChat authorization subscription so onDetach can dispose it if the fragment
     * leaves before a reply arrives.
     */
    private val disposables = CompositeDisposable()
    private lateinit var wechatButton: View
    private lateinit var phoneButton: View
    private lateinit var privacyText: TextView
    private lateinit var viewModel: WXLoginViewModel
    private lateinit var loginViewModel: LoginPhoneViewModel

    /**
     * Registered in onAttach and unregistered in onDetach, so authorize is only meant to run
     * between those two calls.
     */
    private val wxAuthApi = WxAuthApi()

    /**
     * Span listeners attached by setClickSpan; each opens the /web/jsbridge route with its own
     * fixed page address in the url extra.
     */
    private val clickProtocol = object : OnClickSpanListener {
        override fun onClick() {
            ARouter.getInstance()
                    .build("/web/jsbridge")
                    .withString("url", "https://www.vendor.example/webh5/userAgreement")
                    .navigation()
        }
    }

    private val clickPrivacy = object : OnClickSpanListener {
        override fun onClick() {
            ARouter.getInstance()
                    .build("/web/jsbridge")
                    .withString("url", "https://www.vendor.example/webh5/privacy")
                    .navigation()
        }
    }

    private fun doWxAuth() {
        KLog.info(TAG, "start wechat..")
        // Authorization runs on the IO scheduler and results are observed on the main thread,
        // where the view model call and the error message happen.
        val disposable = wxAuthApi.authorize()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "doWxAuth get code")
                    // The authorization result is passed as the code, together with the value
                    // getMetaData returns for the key WX_APP_ID.
                    viewModel.loginByWX(it, RuntimeInfo.sAppContext.getMetaData("WX_APP_ID"))
                }, {
                    KLog.error(TAG, "doWxAuth ", it)
                    // Reports the failure through showErrorMsg, passing the login_failed string
                    // resource.
                    it.showErrorMsg(R.string.login_failed)
                })
        disposables.add(disposable)
    }

    companion object {
        fun newInstance() = LoginPlatformFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        wxAuthApi.register()
        KLog.debug(TAG, "onAttach ")
    }

    override fun onDetach() {
        super.onDetach()
        // Disposing before unregistering means no pending authorization callback runs against a
        // detached fragment.
        disposables.clear()
        wxAuthApi.unregister()
        KLog.debug(TAG, "onDetach ")
    }

    override fun onStart() {
        // Hides the action bar's back icon before super.onStart; the safe calls skip this when
        // there is no action bar or icon.
        getActionBar()?.backIcon?.visibility = View.GONE
        super.onStart()
    }

    override fun getLayoutId(): Int {
        return R.layout.login_platform_fragment
    }

    override fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(WXLoginViewModel::class.java)
        // Success with a bound phone finishes the host and opens /app/main; success without one
        // asks LoginPhoneViewModel to check seller status; failure toasts the result's tip.
        viewModel.loginResultLiveData.observe(this, Observer { result ->
            if (result.isSuccess){
                if (result.isBindPhone) {
                    finishHostActivity()
                    ARouter.getInstance().build("/app/main").navigation()
                } else {
                    loginViewModel.checkSellerStatus()
                }
            } else {
                toast(this, result.tip)
            }
        })
        // Posted when the login service fails with WXNeedBindException; opens the WeChat bind
        // screen with that auth data, skipped when the fragment has no context.
        viewModel.wxAuthLiveData.observe(this, Observer { authData ->
            context?.run {
                LoginActivity.startWithWxBind(this, authData)
            }
        })
        /**
         * 绑定手机号码失败提示对话框
         */
        loginViewModel = ViewModelProviders.of(this).get(LoginPhoneViewModel::class.java)
        // true shows the bind-phone tip dialog in the child fragment manager; false opens the
        // WeChat bind screen with no auth data.
        loginViewModel.getBindAfterLoginFailedState().observe(this, Observer<Boolean> {
            if (it) {
                BindPhoneTipDialog.newInstance().showBindTip(childFragmentManager)
            } else {
                LoginActivity.startWithWxBind(context!!, null)
            }
        })
    }

    /**
     * IBindDialogClickListener callbacks: both finish the host and open /app/main; only
     * onGoBindClick then also opens the bind screen, using context after finishHostActivity.
     */
    override fun onNoBindClick() {
        finishHostActivity()
        ARouter.getInstance().build("/app/main").navigation()
    }

    override fun onGoBindClick() {
        finishHostActivity()
        ARouter.getInstance().build("/app/main").navigation()
        LoginActivity.startWithWxBind(context!!, null);
    }

    override fun findViews(rootView: View) {
        wechatButton = rootView.findViewById(R.id.wechat_btn)
        wechatButton.setOnClickListener {
            val context = it.context
            // Authorization starts only when the com.tencent.mm package is installed; otherwise a
            // wechat_not_install toast is shown.
            if (context.isInstall("com.tencent.mm")) {
                doWxAuth()
            } else {
                toast(this, R.string.wechat_not_install)
            }
        }

        phoneButton = rootView.findViewById(R.id.phone_btn)
        phoneButton.setOnClickListener {
            LoginActivity.start(it.context)
        }

        // Marks the first 《…》 pair and then the next pair as clickable spans. For "Agree 《Terms》
        // and 《Privacy》" the first span is 6..13 and the second is 18..27; the end is exclusive,
        // so the +1 keeps each closing 》 inside.
        rootView.findViewById<TextView>(R.id.privacy_tv).run {
            val text = this.text
            var s = SpannableString(text)

            //设置部分文字颜色
            var startIndex = text.indexOf("《", 0, false)
            var endIndex = text.indexOf("》", 0, false) + 1

            setClickSpan(startIndex, endIndex, clickProtocol, s)

            // Searching from endIndex, past the first closing mark, keeps the first pair from
            // being matched again.
            startIndex = text.indexOf("《", endIndex, false)
            endIndex = text.indexOf("》", endIndex, false) + 1

            setClickSpan(startIndex, endIndex, clickPrivacy, s)

            setText(s)
            // LinkMovementMethod is what lets ClickableSpan receive taps; the transparent
            // highlight hides the pressed background.
            movementMethod = LinkMovementMethod.getInstance()
            setHighlightColor(context.getSupportColor(android.R.color.transparent))

            privacyText = this
        }
    }

    /**
     * A missing 《 gives -1, and a missing 》 gives 0 after the +1, so both fail this guard and the
     * text stays unstyled instead of setSpan throwing.
     */
    private fun setClickSpan(startIndex: Int, endIndex: Int, listener: OnClickSpanListener, s: SpannableString) {
        if (startIndex == -1 || endIndex <= startIndex) {
            return
        }
        s.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                listener.onClick()
            }

            // Each span draws in privacy_text_color with no underline and no shadow, in place of
            // the default link look.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = context!!.getSupportColor(R.color.privacy_text_color)
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
