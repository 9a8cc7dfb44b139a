/*
 * Drives the phone-number login and binding flows by validating phone input, requesting SMS codes,
 * and running login or phone/Wx binding calls through ILoginService and LoginRepository, with each
 * outcome exposed as LiveData. Most calls post straight to their own LiveData. A phone login bound
 * to Wx instead goes through handleLoginResponse, which stores the token and posts a
 * LoginSuccessEvent or LoginFailEvent on the default EventBus. This view model subscribes to those
 * same events, so onLoginSuccess and onLoginFailed turn them into loginResult updates. All kept
 * subscriptions share one CompositeDisposable, and onCleared disposes them and unregisters from
 * the bus.
 */
package com.cymerio.auth.ui.login

import android.annotation.SuppressLint

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.auth.R
import com.cymerio.auth.error.getErrorMsg
import com.cymerio.auth.error.showErrorMsg
import com.cymerio.auth.service.LoginRepository
import com.cymerio.auth.service.SellerStatus
import com.cymerio.auth.service.WXAuthData
import com.cymerio.component.auth.ILoginService
import com.cymerio.component.auth.LoginResponse
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.auth.event.LoginFailEvent
import com.cymerio.component.auth.event.LoginSuccessEvent
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.isMobileNumber
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.AccountPref
import com.cymerio.framework.pref.CommonPref
import com.cymerio.http.AppHttpException

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LoginPhoneViewModel : ViewModel() {
    private val loginService: ILoginService
    private val disposables: CompositeDisposable
    /**
     * Each private MutableLiveData is paired with a read-only LiveData view of the same object,
     * handed out by the get...State methods so observers cannot post values themselves.
     */
    private val bindSuccess = MutableLiveData<Boolean>()
    private val bindSuccessLive: LiveData<Boolean> = bindSuccess
    private val conflictPhone = MutableLiveData<String>()
    private val conflictPhoneLive: LiveData<String> = conflictPhone
    private val bindErrorFlag = MutableLiveData<Boolean>()
    private val bindErrorFlagLive: LiveData<Boolean> = bindErrorFlag
    private val bindAfterLoginFailed = MutableLiveData<Boolean>()
    private val bindAfterLoginFailedLive: LiveData<Boolean> = bindAfterLoginFailed
    private val bindWxResult = MutableLiveData<BindWxResult>()
    private val bindWxResultLive: LiveData<BindWxResult> = bindWxResult
    /**
     * Holds the last token written by saveLoginToken and starts as String.empty.
     */
    var token = String.empty
    /**
     * Unlike the bind states, these two are public mutable vars, written by fetchSmsCode and by
     * the EventBus handlers.
     */
    var fetchSmsResult = MutableLiveData<FetchSmsResult>()
    var loginResult = MutableLiveData<LoginResult>()
    /**
     * Written only by saveLoginToken, together with token.
     */
    private var userId: Long = 0L

    init {
        // Looks up the ILoginService implementation registered with ARouter, and the non-null cast
        // throws if navigation returns null.
        loginService = (ARouter.getInstance().navigation(ILoginService::class.java)) as ILoginService
        disposables = CompositeDisposable()
        // Registering here means this instance receives every LoginSuccessEvent and LoginFailEvent
        // on the default bus, including the ones handleLoginResponse posts itself.
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops pending requests from posting results, and unregistering drops the bus's
        // reference to this view model.
        disposables.clear()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onLoginFailed(event: LoginFailEvent) {
        KLog.info(TAG, "onLoginFailed $event")
        // postValue is used because a plain @Subscribe handler runs on whatever thread posted the
        // event.
        loginResult.postValue(
            LoginResult(
                false,
                tip = event.throwable.getErrorMsg(R.string.login_failed),
                signUp = event.signup
            )
        )
    }

    @Subscribe
    fun onLoginSuccess(event: LoginSuccessEvent) {
        KLog.debug(TAG, "onLoginSuccess ${event.uid}")
        // isBindWx comes from the event, while isBindPhone keeps its default of true.
        loginResult.postValue(
            LoginResult(
                true,
                RuntimeInfo.sAppContext.getString(R.string.login_success),
                event.bindWx,
                signUp = event.signup
            )
        )
    }

    /**
     * Subscribes on io and observes on the main thread because both callbacks use setValue, which
     * must run on the main thread. An error posts false, the same value as a negative seller flag.
     */
    fun checkSellerStatus() {
        val disposable =
            LoginRepository.instance
                .fetchSellerStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<SellerStatus> {
                    KLog.info(TAG, "checkSellerStatus $it")
                    bindAfterLoginFailed!!.setValue(it.isSellerFlag())
                }, Consumer<Throwable> {
                    bindAfterLoginFailed!!.setValue(false)
                    KLog.error(TAG, "checkSellerStatus error ", it)
                })
        disposables!!.add(disposable)
    }

    @SuppressLint("CheckResult")
    fun fetchSmsCode(phoneNumber: String, sendSms: Boolean) {
        KLog.info(TAG, "fetchSmsCode from:$phoneNumber")
        // A valid mobile number starts the request. Otherwise an empty string yields
        // empty_phone_number and anything else yields invalid_phone_number, both with a cooldown
        // of -1.
        if (phoneNumber.isMobileNumber()) {
            // sendSms chooses between sending a code and only checking the phone, and both paths
            // emit a Boolean handled by the same callbacks.
            val observable = if (sendSms) {
                loginService!!.sendSmsCode(phoneNumber)
            } else {
                loginService!!.checkPhone(phoneNumber)
            }
            // No schedulers are set, so results are published with postValue. doOnSubscribe adds
            // the disposable to the composite, and the return value of subscribe is ignored, hence
            // the CheckResult suppression.
            observable
                .doOnSubscribe(Consumer<Disposable> { disposables!!.add(it) })
                .subscribe(Consumer<Boolean> {
                    KLog.info(TAG, "fetchSms result:$it")
                    fetchSmsResult!!.postValue(
                        FetchSmsResult(getSmsCooldownSeconds(), RuntimeInfo.sAppContext.getString(R.string.fetch_sms_success))
                    )
                }, Consumer<Throwable> {
                    KLog.error(TAG, "fetchSmsCode", it)
                    // A cooldown of -1 marks failure, matching the validation branches below.
                    fetchSmsResult!!.postValue(FetchSmsResult(-1, it.getErrorMsg(R.string.fetch_sms_failed)))
                })
        } else if (phoneNumber.length == 0) {
            fetchSmsResult!!.postValue(FetchSmsResult(-1, RuntimeInfo.sAppContext.getString(R.string.empty_phone_number)))
        } else {
            fetchSmsResult!!.postValue(FetchSmsResult(-1, RuntimeInfo.sAppContext.getString(R.string.invalid_phone_number)))
        }
    }

    fun loginBySms(phoneNumber: String, smsCode: String) {
        KLog.info(TAG, "loginBySms phone:$phoneNumber")
        loginService.setPassword(phoneNumber, smsCode)
    }

    fun phoneLoginByBindWx(
        code: String,
        appId: String,
        phone: String,
        smsCode: String
    ) {
        // No schedulers are set, so handleLoginResponse and the LiveData post run on whatever
        // thread the repository emits on.
        val disposable =
            LoginRepository.instance
                .loginPhoneByBindWx(code, appId, phone, smsCode)
                .subscribe(Consumer {
                    KLog.info(TAG, "phoneLoginByBindWx $it")
                    handleLoginResponse(it)
                    // Code 0 with an empty message is posted after handleLoginResponse whether or
                    // not the response reported success.
                    bindWxResult.postValue(BindWxResult(code = 0, msg = ""))
                }, Consumer<Throwable> {
                    KLog.error(TAG, "phoneLoginByBindWx ", it)
                    // Errors other than AppHttpException are only logged, so observers of
                    // bindWxResult get no update for them.
                    if (it is AppHttpException) {
                        bindWxResult.postValue(BindWxResult(code = it.code, msg = it.msg))
                    }
                })
        disposables!!.add(disposable)
    }

    /**
     * On success the token and last uid are stored before LoginSuccessEvent is posted, with signup
     * fixed to false. Otherwise a LoginFailEvent wrapping a RuntimeException reaches
     * onLoginFailed.
     */
    private fun handleLoginResponse(response: LoginResponse) {
        val uid = response.userId
        KLog.info(TAG, "bindPhone $response")
        if (response.isSuccess) {
            saveLoginToken(uid, response.authToken)
            saveLastUid(uid)
            EventBus.getDefault().post(
                LoginSuccessEvent(
                    uid = uid, bindWx = response.isBindWx, bindPhone = response.isBindPhone, signup = false
                )
            )
        } else {
            EventBus.getDefault().post(LoginFailEvent(RuntimeException("token is empty")))
        }
    }

    private fun saveLoginToken(uid: Long, token: String) {
        this.token = token
        userId = uid
        LoginUtil.instance.setToken(token)
        // Without a token no user counts as logged in
        LoginUtil.instance.setLastUid(if (token.isNotEmpty()) uid else 0)
        // The token is also stored under the key "token" in the AccountPref instance for this uid,
        // so each uid keeps its own copy.
        AccountPref.getInstance(uid).putString("token", token)
    }

    private fun saveLastUid(uid: Long) {
        KLog.debug(TAG, "save last uid:$uid")
        // Kept under "last_login" in CommonPref, apart from LoginUtil's last uid, which is set to
        // 0 when the token is empty.
        CommonPref.getInstance().setLong("last_login", uid)
    }

    fun bindPhoneWithWx(
        wxAuthData: WXAuthData,
        phoneNumber: String,
        smsCode: String
    ) {
        KLog.info(TAG, "bindPhone phone:$phoneNumber wx:$wxAuthData")
        val disposable =
            loginService!!.loginByWx(wxAuthData.openId, wxAuthData.accessToken, wxAuthData.refreshToken, phoneNumber, smsCode)
                .subscribe(Consumer<LoginResponse> {
                    KLog.info(TAG, "bindPhone")
                    // bindSuccess carries the response's isSuccess, so a call that completes can
                    // still post false.
                    bindSuccess!!.postValue(it.isSuccess)
                }, Consumer<Throwable> {
                    KLog.error(TAG, "bindPhone", it)
                    if (it is AppHttpException) {
                        // Codes 10011 and 10013 set bindErrorFlag and show the message. Code 10012
                        // only posts the phone to conflictPhone, with no message, and any other
                        // code shows bind_phone_error.
                        when (it.code) {
                            10011,
                            10013 -> {
                                bindErrorFlag!!.postValue(true)
                                it.showErrorMsg(R.string.bind_phone_error)
                            }
                            10012 -> conflictPhone!!.postValue(phoneNumber)
                            else -> it.showErrorMsg(R.string.bind_phone_error)
                        }
                    } else {
                        it.showErrorMsg(R.string.bind_phone_error)
                    }
                })
        disposables!!.add(disposable)
    }

    fun bindAfterLogin(
        phoneNumber: String,
        smsCode: String
    ) {
        KLog.info(TAG, "bindAfterLogin phone:$phoneNumber")
        val disposable =
            loginService!!.bindPhone(phoneNumber, smsCode)
                .subscribe(Consumer<Boolean> {
                    KLog.info(TAG, "bindAfterLogin $it")
                    bindSuccess!!.postValue(it)
                }, Consumer<Throwable> {
                    KLog.error(TAG, "bindAfterLogin", it)
                    // null marks an error as a third state, distinct from the call returning
                    // false. Code 10012 also posts the phone to conflictPhone.
                    bindSuccess!!.postValue(null)
                    if (it is AppHttpException && it.code == 10012) {
                        conflictPhone!!.postValue(phoneNumber)
                    }
                })
        disposables!!.add(disposable)
    }

    fun getBindSuccessState(): LiveData<Boolean> {
        return bindSuccessLive
    }

    fun getBindWxResultState(): LiveData<BindWxResult> {
        return bindWxResultLive
    }

    fun getSmsCooldownSeconds(): Long {
        return loginService!!.getUserId() / 1000L
    }

    fun getBindErrorState(): LiveData<Boolean> {
        return bindErrorFlagLive
    }

    fun getConflictPhoneState(): LiveData<String> {
        return conflictPhoneLive
    }

    fun getBindAfterLoginFailedState(): LiveData<Boolean> {
        return bindAfterLoginFailedLive
    }

    companion object {
        private const val TAG = "LoginPhoneViewModel"
    }
}
