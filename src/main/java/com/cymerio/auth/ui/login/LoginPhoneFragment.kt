/*
 * Drives a screen that either logs in with a phone number and SMS code or binds a phone number,
 * depending on the "action_type" argument. initView wires the input fields so that their text
 * enables the SMS and login buttons. The login click sends the input to LoginPhoneViewModel. The
 * observers in initViewModel react to each result: they move to the main route, open a dialog or
 * another activity, or start WeChat authorization through authorizeWechat, which passes the
 * returned code back to the ViewModel. keepInputExtras is set by the login observer and later read
 * by the bind-result observer. wxAuthApi is registered in onAttach and released in onDetach.
 */
package com.cymerio.auth.ui.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseFragment
import com.cymerio.auth.R
import com.cymerio.auth.service.WXAuthData
import com.cymerio.auth.ui.LoginPlatformActivity
import com.cymerio.auth.ui.dialog.BindWxTipDialog
import com.cymerio.auth.ui.dialog.IBindDialogClickListener
import com.cymerio.auth.wechat.WxAuthApi
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.isMobileNumber
import com.cymerio.framework.log.KLog
import com.cymerio.framework.packages.getMetaData
import com.cymerio.framework.packages.isInstall
import com.cymerio.framework.view.getTextOrEmpty
import com.cymerio.framework.view.isTextEmpty
import com.cymerio.ui.widget.CountDownText
import com.cymerio.widget.toast.toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 登录页中的手机号登录
 */
class LoginPhoneFragment : BaseFragment(), OnRebindPhoneListener, IBindDialogClickListener {

    /**
     * Holds the WeChat authorization subscriptions started by authorizeWechat; onDetach clears it,
     * which disposes any request still pending.
     */
    private var disposables = CompositeDisposable()

    companion object {
        // The keys "action_type" and "wx_bind" must match those read in readArguments; the WeChat
        // data is stored only when it is non-null.
        fun newInstance(actionType: Int, wxAuthData: WXAuthData?): LoginPhoneFragment {
            val fragment = LoginPhoneFragment()
            val bundle = Bundle()
            bundle.putInt("action_type", actionType)
            if (wxAuthData != null) {
                bundle.putParcelable("wx_bind", wxAuthData)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Registered in onAttach and unregistered in onDetach, so authorize is used between those two
     * callbacks.
     */
    private val wxAuthApi = WxAuthApi()

    private val viewModel: LoginPhoneViewModel by lazy {
        ViewModelProviders.of(this).get(LoginPhoneViewModel::class.java)
    }
    /**
     * 0 selects phone login; any other value takes the bind branches for the title, the button
     * text and the click, while isBindMode treats only exactly 1 as bind when requesting an SMS
     * code.
     */
    private var actionType = 0
    /**
     * In bind mode a non-null value makes the click call bindPhoneWithWx; a null value makes it
     * call bindAfterLogin.
     */
    private var wxAuthData: WXAuthData? = null

    /**
     * These stay null until initView assigns them, so every use goes through a safe call.
     */
    private var phoneEditText: EditText? = null
    private var smsCodeEditText: EditText? = null
    private var smsCodeButton: CountDownText? = null
    private var loginButton: View? = null

    /**
     * Copied from the login result's isSignUp; when true, a later bind failure with code 10018
     * forwards the typed phone number and SMS code to the next screen.
     */
    private var keepInputExtras = false

    private fun isBindMode() = actionType == 1

    /**
     * Enables login only when the phone field holds exactly 11 characters and the SMS field is
     * non-empty. For example, 11 digits with code "1234" enables the button, while 10 digits with
     * a code, or 11 digits with no code, disables it.
     */
    private fun updateLoginButton() {
        loginButton?.let {
            val phoneText = phoneEditText
            val smsCodeText = smsCodeEditText
            it.isEnabled = phoneText?.text?.length == 11 && smsCodeText != null && !smsCodeText.isTextEmpty()
        }
    }

    /**
     * The dialog's skip choice closes the host activity and opens the main route without binding.
     */
    override fun onNoBindClick() {
        finishHostActivity()
        ARouter.getInstance().build("/app/main").navigation()
    }

    /**
     * The dialog's bind choice authorizes with the default empty phone number and code.
     */
    override fun onGoBindClick() {
        authorizeWechat()
    }

    /**
     * Does nothing unless the fragment is added. It stops the countdown so the SMS button is no
     * longer held, then clears both fields for a new number.
     */
    override fun onRebindPhone() {
        if (isAdded) {
            smsCodeButton?.stopCountDown()
            smsCodeEditText?.setText(String.empty())
            phoneEditText?.setText(String.empty())
            phoneEditText?.requestFocus()
        }
    }

    /**
     * Request code 100 matches the startActivityForResult call in the 10018 branch; the user is
     * logged out only when that screen returns RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            //换绑成功后
            LoginUtil.logout()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        wxAuthApi.register()
        KLog.debug("LoginPhoneFragment", "onAttach ")
    }

    override fun onDetach() {
        super.onDetach()
        disposables.clear()

        wxAuthApi.unregister()
        KLog.debug("LoginPhoneFragment", "onDetach ")
    }

    /**
     * Hides the keyboard whenever the fragment loses the foreground.
     */
    override fun onPause() {
        super.onPause()

        hideIme()
    }

    override fun getLayoutId(): Int = R.layout.login_phone_fragment

    /**
     * The arguments are read on every creation, so actionType and wxAuthData are restored when the
     * fragment is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    private fun readArguments() {
        // A missing argument falls back to 0, which is login mode.
        actionType = arguments?.getInt("action_type") ?: 0
        wxAuthData = arguments?.getParcelable("wx_bind")
    }

    @SuppressLint("CheckResult")
    @Suppress("FINAL_UPPER_BOUND")
    override fun initViewModel() {

        // A result with isAvailable restarts the countdown from leftSeconds. The tip is checked
        // separately, so a single result can both start the countdown and show a toast.
        viewModel.fetchSmsResult.observe(this, Observer { result ->
            if (result.isAvailable) {
                smsCodeButton?.setup(result.leftSeconds)
            }
            if (result.tip.isNotEmpty()) {
                toast(result.tip)
            }
        })

        // Success with sign-up authorizes WeChat and carries the phone number and code. Success on
        // an account already bound to WeChat goes to the main route. Any other success shows a
        // loading dialog and calls checkSellerStatus. Failure shows the tip.
        viewModel.loginResult.observe(this, Observer { result ->
            dismissProgressDialog()
            if (result.isSuccess) {
                keepInputExtras = result.isSignUp
                if (result.isSignUp) {
                    val phone = phoneEditText?.getTextOrEmpty().orEmpty()
                    val sms = smsCodeEditText?.getTextOrEmpty().orEmpty()
                    authorizeWechat(phone, sms)
                } else {
                    if (result.isBindWx) {
                        finishHostActivity()
                        ARouter.getInstance().build("/app/main").navigation()
                    } else {
                        showProgressDialog(R.string.bind_wx_loading)
                        viewModel.checkSellerStatus()
                    }
                }
            } else {
                toast(result.tip)
            }
        })

        // true shows BindWxTipDialog, whose choices return through onGoBindClick or onNoBindClick;
        // false goes straight to WeChat authorization.
        viewModel.getBindAfterLoginFailedState().observe(this, Observer { isOpen ->
            if (isOpen) {
                dismissProgressDialog()
                val bindDialog = BindWxTipDialog.newInstance()
                bindDialog.showBindWxTip(childFragmentManager)
            } else {
                authorizeWechat()
            }
        })

        // Success goes to the main route. Code 10018 opens the "/login/alreadyBind" activity for a
        // result. Any other code shows a generic failure toast.
        viewModel.getBindWxResultState().observe(this, Observer { result ->
            dismissProgressDialog()
            if (result.isSuccess) {
                finishHostActivity()
                ARouter.getInstance().build("/app/main").navigation()
            } else {
                when (result.code) {
                    10018 -> {
                        val postcard = ARouter.getInstance().build("/login/alreadyBind")
                        // completion resolves the destination class of the postcard, so a plain
                        // Intent can be built and its result received in onActivityResult.
                        LogisticsCenter.completion(postcard)
                        val intent = Intent(context, postcard.destination)
                        // The input is attached only when the earlier login created a new account.
                        if (keepInputExtras) {
                            intent.putExtra("phone", phoneEditText?.text.toString().trim())
                            intent.putExtra("smsCode", smsCodeEditText?.text.toString().trim())
                        }
                        startActivityForResult(intent, 100)
                    }
                    else -> {
                        toast(R.string.bind_wx_fail)
                    }
                }
            }
        })

        // RESULT_OK is set before finish so the launching activity receives the bind outcome; a
        // null or false value shows the error toast.
        viewModel.getBindSuccessState().observe(this, Observer {
            if (it == true) {
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
                toast(R.string.bind_phone_success)
                ARouter.getInstance().build("/app/main").navigation()
            } else {
                toast(R.string.bind_phone_error)
            }
        })

        // A non-null phone number opens ExistsUserDialog with that number; null is ignored.
        viewModel.getConflictPhoneState().observe(this, Observer { phone ->
            if (phone != null) {
                val dialog = ExistsUserDialog.newInstance(phone)
                dialog.show(childFragmentManager, "exists")
            }
        })

        // true opens LoginPlatformActivity and closes the host; false or null does nothing.
        viewModel.getBindErrorState().observe(this, Observer {
            if (it == true) {
                LoginPlatformActivity.start(context!!)
                finishHostActivity()
            }
        })
    }

    /**
     * Both defaults are empty strings when the caller has no sign-up input. If the WeChat package
     * is missing, the user is logged out, a toast is shown and no request starts. Otherwise
     * authorization runs on the io scheduler and its result arrives on the main thread. The code
     * is then sent to phoneLoginByBindWx together with the manifest meta-data "WX_APP_ID". On
     * error the user is logged out and a toast is shown.
     */
    @SuppressLint("CheckResult")
    private fun authorizeWechat(phoneNumber: String = String.empty(), smsCode: String = String.empty()) {
        dismissProgressDialog()
        // When context is null the install check is skipped and authorization still starts.
        context?.let {
            if (!it.isInstall("com.tencent.mm")) {
                LoginUtil.logout()
                toast(R.string.wechat_not_install)
                return
            }
        }
        // Adding the subscription to disposables lets onDetach cancel it.
        disposables.add(wxAuthApi.authorize()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    KLog.info("LoginPhoneFragment", "wxCode $it")
                    viewModel.phoneLoginByBindWx(it, getMetaData(RuntimeInfo.getAppContext(), "WX_APP_ID"), phoneNumber, smsCode)
                }, Consumer {
                    LoginUtil.logout()
                    toast(R.string.wx_authorize_fail)
                    KLog.error("LoginPhoneFragment", "微信授权失败", it)
                }))
    }

    override fun initView(rootView: View) {
        val book_order_number = rootView.findViewById<EditText>(R.id.login_phone_et)
        ImeUtil.showSoftInput(activity, book_order_number)
        book_order_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Every edit re-checks the login button and enables the SMS button only at exactly 11
            // characters.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateLoginButton()
                smsCodeButton?.isEnabled = phoneEditText?.text?.length == 11
            }
        })
        // Caps the input at 11 characters, so 11 is both the maximum length and the length the
        // enable checks require.
        book_order_number.filters = arrayOf(InputFilter.LengthFilter(11))
        phoneEditText = book_order_number


        val sms_code_et = rootView.findViewById<EditText>(R.id.sms_code_et)
        sms_code_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateLoginButton()
            }
        })
        smsCodeEditText = sms_code_et

        val smsCodeBtn = rootView.findViewById<CountDownText>(R.id.sms_code_btn)
        // The code request uses isBindMode, so only actionType 1 asks for a bind-mode SMS; focus
        // then moves to the code field.
        smsCodeBtn.setOnClickListener(View.OnClickListener {
            viewModel.fetchSmsCode(phoneEditText?.getTextOrEmpty().orEmpty(), isBindMode())
            ImeUtil.showSoftInput(activity, smsCodeEditText)
        })
        val phoneText = phoneEditText
        // The initial state only checks for a non-empty field, unlike the watcher's 11-character
        // rule.
        smsCodeBtn.isEnabled = phoneText != null && !phoneText.isTextEmpty()
        // A positive cooldown kept by the ViewModel resumes the countdown when the view is
        // rebuilt.
        val cooldown = viewModel.getSmsCooldownSeconds()
        if (cooldown > 0) {
            smsCodeBtn.setup(cooldown)
        }
        smsCodeButton = smsCodeBtn

        val loginBtn = rootView.findViewById<TextView>(R.id.login_btn)
        loginBtn.let {
            // The phone number must pass isMobileNumber before anything is sent. Then actionType 0
            // logs in with a progress dialog, and any other value binds, either with WeChat data
            // or to the current login.
            it.setOnClickListener(View.OnClickListener {
                hideIme()
                val curPhoneNumber = phoneEditText?.getTextOrEmpty().orEmpty()
                if (!curPhoneNumber.isMobileNumber()) {
                    toast(R.string.please_enter_right_phone)
                    return@OnClickListener
                }
                if (actionType == 0) {
                    showProgressDialog(R.string.login_loading)
                    viewModel.loginBySms(phoneEditText?.getTextOrEmpty().orEmpty(), smsCodeEditText?.getTextOrEmpty().orEmpty())
                } else {
                    if (wxAuthData != null) {
                        viewModel.bindPhoneWithWx(wxAuthData!!, phoneEditText?.getTextOrEmpty().orEmpty(), smsCodeEditText?.getTextOrEmpty().orEmpty())
                    } else {
                        viewModel.bindAfterLogin(phoneEditText?.getTextOrEmpty().orEmpty(), smsCodeEditText?.getTextOrEmpty().orEmpty())
                    }
                }
            })
            if (actionType == 0) {
                it.setText(R.string.login_btn_text)
            } else {
                it.setText(R.string.bind_btn_text)
            }
        }
        loginButton = loginBtn
        val loginTitle = rootView.findViewById<TextView>(R.id.login_title_tv)
        if (actionType == 0) {
            loginTitle.setText(R.string.phone_login)
        } else {
            loginTitle.setText(R.string.bind_phone_title)
        }
        val backBtn = rootView.findViewById<View>(R.id.back_btn)
        // Back hides the keyboard before closing the host activity.
        backBtn.setOnClickListener {
            hideIme()
            finishHostActivity()
        }
    }
}
