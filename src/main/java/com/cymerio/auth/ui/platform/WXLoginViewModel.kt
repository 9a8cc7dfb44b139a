/*
 * Connects WeChat login to LiveData. loginByWX sends the code and app id to the ILoginService
 * found through ARouter, and a WXNeedBindException is posted as auth data for the bind flow.
 * loginResultLiveData is filled only by the EventBus success and failure handlers. Those handlers
 * are registered at construction and unregistered in onCleared.
 */
package com.cymerio.auth.ui.platform

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.auth.R
import com.cymerio.auth.error.getErrorMsg
import com.cymerio.auth.service.WXAuthData
import com.cymerio.auth.service.WXNeedBindException
import com.cymerio.auth.ui.login.LoginResult
import com.cymerio.component.auth.ILoginService
import com.cymerio.component.auth.event.LoginFailEvent
import com.cymerio.component.auth.event.LoginSuccessEvent
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

private const val TAG = "WXLoginViewModel"

class WXLoginViewModel : ViewModel() {

    val loginResultLiveData = MutableLiveData<LoginResult>()
    val wxAuthLiveData = MutableLiveData<WXAuthData>()
    /**
     * Resolved once through ARouter by interface when the view model is created.
     */
    private val loginService: ILoginService = ARouter.getInstance().navigation(ILoginService::class.java)
    private val disposables = CompositeDisposable()
    init {
        EventBus.getDefault().register(this)
    }

    fun loginByWX(code: String, appId: String) {
        KLog.debug(TAG, "loginByWX")
        // The success callback only logs the uid; the result the fragment reacts to comes from
        // onLoginSuccess. Errors other than WXNeedBindException are only logged.
        val disposable = loginService.loginByPhone(code, appId)
                .subscribe({
                    KLog.info(TAG, "loginByWX ${it.uid}")

                }) {
                    KLog.error(TAG, "loginByWX ", it)
                    if (it is WXNeedBindException) {
                        wxAuthLiveData.postValue(it.resp)
                    }
                }
        disposables.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
        // Pairs with the registration in init; without it the default bus would keep a reference
        // to the cleared view model.
        EventBus.getDefault().unregister(this)
        KLog.debug("WxAuthApi", "onCleared ")
    }

    @Subscribe
    fun onLoginFailed(event: LoginFailEvent) {
        KLog.info(TAG, "onLoginFailed $event")
        // postValue is used because @Subscribe without a thread mode runs the handler on the
        // posting thread, which may not be the main thread; the tip comes from getErrorMsg with
        // login_failed.
        loginResultLiveData.postValue(LoginResult(false,
                event.throwable.getErrorMsg(R.string.login_failed),
                signUp = event.signup))
    }

    @Subscribe
    fun onLoginSuccess(event: LoginSuccessEvent) {
        KLog.debug(TAG, "onLoginSuccess ${event.uid}")
        // isBindPhone decides, in the fragment, between opening the main route and running a
        // seller-status check.
        loginResultLiveData.postValue(LoginResult(true, RuntimeInfo.sAppContext.getString(R.string.login_success), isBindPhone = event.isBindPhone, signUp = event.isSignup))
    }
}
