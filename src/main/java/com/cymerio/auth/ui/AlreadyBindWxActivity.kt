/*
 * Screen that binds an account, identified by a phone number and SMS code received through
 * routing, to a third-party authorization. The bind button checks that the client app is
 * installed, then runs wxAuthApi.authorize() on an IO thread. It passes the returned code, the app
 * id from manifest metadata, the phone and the SMS code to LoginPhoneViewModel, and the screen
 * reacts to that view model's bind-result LiveData. wxAuthApi is registered in initData and
 * unregistered in onDestroy, where pending subscriptions are also cleared. Back, from either the
 * key or the toolbar, returns RESULT_OK.
 */
package com.cymerio.auth.ui

import android.app.Activity
import android.text.Html
import android.view.KeyEvent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.auth.R
import com.cymerio.auth.ui.login.BindWxResult
import com.cymerio.auth.ui.login.LoginPhoneViewModel
import com.cymerio.auth.wechat.WxAuthApi
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.framework.packages.getMetaData
import com.cymerio.framework.packages.isInstall
import com.cymerio.framework.pref.CommonPref
import com.cymerio.share.WxOpener
import com.cymerio.widget.toast.toast
import com.cymerio.wx.WxPlatformApp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_already_bind.*

@Route(path = "/login/alreadyBind")
class AlreadyBindWxActivity: BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_already_bind
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    private val TAG = "AlreadyBindWxActivity"

    private lateinit var viewModel: LoginPhoneViewModel
    // Holds the authorization subscription; it is cleared in onDestroy so a late result doesn't
    // reach the view model of a destroyed activity.
    val disposables = CompositeDisposable()
    private val wxAuthApi = WxAuthApi()

    // Filled by ARouter.inject in initData; @JvmField exposes a plain field for that injection.
    @JvmField
    @Autowired(name = "phone")
    var mPhone: String = String.empty()

    @JvmField
    @Autowired(name = "smsCode")
    var mSmsCode: String = String.empty()

    override fun initData() {
        super.initData()
        // Registration happens here, before any click can call authorize; onDestroy undoes it.
        wxAuthApi.register()
        ARouter.getInstance().inject(this)
    }

    override fun afterCreate() {
        super.afterCreate()
        initViewModel()
        tvBindStep2
            .text = Html.fromHtml(getString(R.string.bind_wx_tip_2))
        btnContactService
            .text = Html.fromHtml(getString(R.string.bind_wx_tip_3))
        // Opens a mini program whose type comes from getMiniProgramType.
        btnContactService.setOnClickListener {
            WxOpener().openMiniProgram(
                context = it.context,
                appId = WxPlatformApp.appId,
                mpName = "MINI_PROGRAM_ORIGINAL_ID",
                mpPath = "pages/costomer/service/index",
                miniprogramType = getMiniProgramType()
            )
        }
        btnGoBindWx.setOnClickListener {
            requestWxAuth()
        }
        appActionBar?.backIcon?.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun requestWxAuth() {
        val isWxAppInstall: Boolean =
            isInstall("com.tencent.mm")
        // Without the app, no authorization starts and the user only sees a toast.
        if (!isWxAppInstall) {
            toast(this, R.string.wechat_not_install)
            return
        }
        // The result is observed on the main thread, so the view model is called there; the
        // subscription goes into disposables.
        wxAuthApi.authorize()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                KLog.info(TAG, "wxCode received")
                viewModel.phoneLoginByBindWx(
                    it,
                    getMetaData(RuntimeInfo.appContext, "WX_APP_ID"),
                    mPhone,
                    mSmsCode
                )
            }, Consumer {
                KLog.error(
                    TAG,
                    "微信授权失败", it
                )
            })
            .let { disposables.add(it) }
    }

    //小程序类型（0-正式，1-开发，2-体验
    private fun getMiniProgramType(): Int {
        // Release builds always get 0; debug builds read the "mini_program" preference, which also
        // falls back to 0.
        return if (RuntimeInfo.debug) {
            CommonPref.instance
                .getIntOrDefault(
                    "mini_program",
                    0
                )
        } else {
            0
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(LoginPhoneViewModel::class.java)
        // On success this screen closes before routing to /app/main. A failure with code 10018
        // shows the server's msg, or wx_already_bind_tip when msg is null; any other failure code
        // shows bind_wx_fail.
        viewModel.getBindWxResultState().observe(this, Observer<BindWxResult> { result ->
            if (result.isSuccess) {
                finish()
                ARouter.getInstance()
                    .build("/app/main")
                    .navigation()
            } else {
                if (result.code != 10018) {
                    toast(this, R.string.bind_wx_fail)
                } else {
                    toast(this, result.msg ?: getString(R.string.wx_already_bind_tip))
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        wxAuthApi.unregister()
    }

    // Back behaves like the toolbar back icon.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
        return false
    }
}
