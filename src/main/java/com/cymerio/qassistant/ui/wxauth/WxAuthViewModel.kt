/*
 * Drives the WeChat login requests for the UI. Each request method subscribes to a repository
 * Observable on the io scheduler, delivers on the main thread and publishes the outcome through
 * its LiveData. Success posts the response and saves it in WxBindUtil as online, bound and
 * authorized. Failure posts null, which observers such as LoginWXActivity treat as the failed
 * case. All subscriptions go into one CompositeDisposable that onCleared clears, so no callback
 * updates LiveData after the ViewModel is gone.
 */
package com.cymerio.qassistant.ui.wxauth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cymerio.component.wx.CommonRes
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.log.KLog
import com.cymerio.http.AppHttpException
import com.cymerio.http.ResultState
import com.cymerio.qassistant.R
import com.cymerio.qassistant.error.showErrorMsg
import com.cymerio.qassistant.ui.wxauth.model.IdLoginRes
import com.cymerio.qassistant.ui.wxauth.repository.ConfirmWXLoginRepository
import com.cymerio.qassistant.ui.wxauth.repository.WXLoginRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class WxAuthViewModel : ViewModel() {
    private val loginRepository = WXLoginRepository()
    private val disposables: CompositeDisposable = CompositeDisposable()
    private val confirmRepository = ConfirmWXLoginRepository()

    private val qrCodeData = MutableLiveData<IdLoginRes>()
    val qrCodeResult: LiveData<IdLoginRes> = qrCodeData

    private val confirmData = MutableLiveData<CommonRes>()
    val confirmResult: LiveData<CommonRes> = confirmData

    private val secondLoginData = MutableLiveData<CommonRes>()
    val secondLoginResult: LiveData<CommonRes> = secondLoginData

    private val loginStatusData = MutableLiveData<Boolean>()
    private val loginStatus: LiveData<Boolean> = loginStatusData

    /**
     * Holds the error code and message of the last failed second login; the other requests do not
     * write it.
     */
    val resultState = ResultState(errmsg = null)

    fun requestSecondWxLogin() {
        KLog.info("WxAuthViewModel", "secondWxLogin")
        disposables.add(confirmRepository.secondWxLogin()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // setValue notifies active observers synchronously, so they run before saveWxInfo
                // and still see the old WxBindUtil values.
                secondLoginData.setValue(it)

                WxBindUtil.saveWxInfo(
                    it.id,
                    nickName = it.nickName,
                    headUrl = it.headUrl,
                    online = true,
                    wxBind = true,
                    authorized = true
                )

                KLog.info("WxAuthViewModel", "secondWxLogin ${it.nickName} ")
            }, Consumer {
                KLog.error("WxAuthViewModel", "secondWxLogin", it)
                // Reads code and msg by treating the error as an AppHttpException.
                resultState.errcode = (it as AppHttpException).code
                resultState.errmsg = it.msg
                secondLoginData.setValue(null)
            })
        )
    }

    fun requestWxLogin() {
        KLog.info("WxAuthViewModel", "wxLogin")
        disposables.add(loginRepository.login()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                qrCodeData.setValue(it)
                KLog.info("WxAuthViewModel", "wxLogin ${it.qrCodeUrl} ")
            }, Consumer {
                KLog.error("WxAuthViewModel", "wxLogin", it)
                // Null switches LoginWXActivity to its refresh panel, and showErrorMsg shows the
                // toast with the QR request error string.
                qrCodeData.setValue(null)
                showErrorMsg(it, R.string.toast_login_qr_request_error)
            })
        )
    }

    fun confirmWxLogin(id: String) {
        KLog.info("WxAuthViewModel", "confirmWxLogin")
        disposables.add(confirmRepository.confirmLogin(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Same order as the second login, so LoginWXActivity's observer runs before
                // saveWxInfo here.
                confirmData.setValue(it)
                WxBindUtil.saveWxInfo(
                    it.id,
                    nickName = it.nickName,
                    headUrl = it.headUrl,
                    online = true,
                    wxBind = true,
                    authorized = true
                )

                KLog.info("WxAuthViewModel", "confirmWxLogin ${it.nickName} ")
            }, Consumer {
                KLog.error("WxAuthViewModel", "confirmWxLogin", it)
                // Reuses the QR request error string for a failed confirmation.
                confirmData.setValue(null)
                showErrorMsg(it, R.string.toast_login_qr_request_error)
            })
        )
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes pending requests but keeps the container usable.
        disposables.clear()
    }
}
