/*
 * Drives an identity-certification screen: it fetches a certification token from the repository,
 * hands it to RPSDK on the main thread, and turns the SDK's audit callback into a CertifyResult
 * posted on LiveData. A passing audit is reported only after a further server state query
 * succeeds. Separate calls load the stored certification state and the current user's info into
 * their own LiveData. Every Rx subscription goes into one CompositeDisposable that is cleared with
 * the ViewModel, so pending callbacks stop writing LiveData after that.
 */
package com.cymerio.certify.ui.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.security.rp.RPSDK
import com.cymerio.certify.R
import com.cymerio.certify.error.getErrorMsg
import com.cymerio.certify.error.showErrorMsg
import com.cymerio.certify.ui.model.CertifyResult
import com.cymerio.certify.ui.repository.CertifyStateResp
import com.cymerio.certify.ui.repository.CertiryRepository
import com.cymerio.component.user.IUserService
import com.cymerio.component.user.UserDataInfo
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CertifyViewModel : ViewModel() {
    /**
     * Guards initRpSdk so RPSDK.initialize runs at most once per ViewModel instance.
     */
    private var sdkInitialized =  false
    private val repository = CertiryRepository()
    private val disposables = CompositeDisposable()
    private val certifyStateData = MutableLiveData<CertifyStateResp>()
    val certifyState: LiveData<CertifyStateResp> = certifyStateData
    private val userInfoData = MutableLiveData<UserDataInfo>()
    val userInfo: LiveData<UserDataInfo> = userInfoData
    private val certifyResultData = MutableLiveData<CertifyResult>()
    val certifyResult: LiveData<CertifyResult> = certifyResultData
    /**
     * Looked up through ARouter at construction and may be null, in which case getUserInfo does
     * nothing.
     */
    private var userService: IUserService? = ARouter.getInstance().navigation(IUserService::class.java)


    override fun onCleared() {
        super.onCleared()
        // Disposes every subscription added by the methods below, so no callback writes LiveData
        // after the ViewModel is gone.
        disposables.clear()
    }

    /**
     * Logs each token emission; performCertify keeps only the first one through firstOrError.
     */
    private fun getCertifyToken(name: String, idNumber: String): Observable<String> {
        KLog.info(TAG, "getCertifyToken $name")
        return repository.fetchCertifyToken(name, idNumber,  1)
                .doOnNext {
                    KLog.info(TAG, "getCertifyToken received")
                }
    }

    /**
     * Loads state through refreshState; a failure sets the state to null without showing a
     * message, unlike refreshCertifyState. It also calls getUserInfo so user info reloads
     * alongside.
     */
    fun fetchCertifyState() {
        KLog.info(TAG, "getCertify")
        val disposable =  repository.refreshState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "getCertifyState ${it.realName}")
                    certifyStateData.value = it
                }, {
                    KLog.error(TAG, "getCertifyState ", it)
                    certifyStateData.value = null
                })
        disposables.add(disposable)
        getUserInfo()
    }

    /**
     * Initializes with the application context from RuntimeInfo rather than an Activity.
     */
    private fun initRpSdk() {
        if (sdkInitialized) {
            return
        }
        RPSDK.initialize(RuntimeInfo.appContext)
        sdkInitialized = true
    }



    /**
     * firstOrError turns the token stream into a Single, so an empty stream lands in the error
     * branch and shows server_data_error. Because map comes after observeOn, SDK init and start
     * run on the main thread. The success branch only logs; the real outcome arrives later through
     * the SDK listener.
     */
    fun  performCertify(context: Activity, name: String, idNumber: String) {
        val disposable =  getCertifyToken(name, idNumber)
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    initRpSdk()
                    startRpSdk(it, context)
                }
                .subscribe({
                    KLog.info(TAG, "performCertify")
                }, {
                    KLog.error(TAG, "performCertify", it)
                    it.showErrorMsg(R.string.server_data_error)
                })
        disposables.add(disposable)
    }

    /**
     * The listener maps AUDIT_PASS to a server confirmation, and AUDIT_FAIL, AUDIT_NOT and any
     * other value, null included, to a false CertifyResult with the matching string.
     */
    private fun startRpSdk(token: String, context: Activity) {
        RPSDK.start(token, context, object : RPSDK.RPCompletedListener {
            override fun onAuditResult(audit: RPSDK.AUDIT?, auditMessage: String?) {
                KLog.info(TAG, "doAliCertify $audit $auditMessage")
                if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                    // Success is not posted here; certifyResult turns true only after
                    // updateServerCertifyState gets a server answer.
                    updateServerCertifyState()
                } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                    certifyResultData.value = CertifyResult(false, context.getString(R.string.certify_not_pass))
                } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {
                    certifyResultData.value = CertifyResult(false, context.getString(R.string.certify_not_finish))
                } else {
                    certifyResultData.value = CertifyResult(false, context.getString(R.string.certify_error))
                }
            }
        })
    }

     /**
      * Each call adds another subscription to the shared set without disposing earlier ones, and
      * every emission replaces userInfo; a failure shows get_data_error.
      */
     fun getUserInfo() {
         KLog.info(TAG, "getUserInfo ")
        userService?.let {userService->
            val disposable = userService.observeUserInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        KLog.info(TAG, "getUserInfo ${it.uid} and ${it.nick}")
                        userInfoData.value = it
                    }, {
                        KLog.error(TAG, "getUserInfo", it)
                        it.showErrorMsg(R.string.get_data_error)
                    })
            disposables.add(disposable)
        }
    }

    /**
     * Same flow as fetchCertifyState but reads through getCertifyState and also shows
     * get_data_error when the request fails.
     */
    fun refreshCertifyState() {
        KLog.info(TAG, "refreshCertifyState")
        val disposable =  repository.getCertifyState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "refreshCertifyState $it")
                    certifyStateData.value = it
                }, {
                    KLog.error(TAG, "refreshCertifyState ", it)
                    certifyStateData.value = null
                    it.showErrorMsg(R.string.get_data_error)
                })
        disposables.add(disposable)
        getUserInfo()
    }

    /**
     * The emitted state is ignored; success posts CertifyResult(true), failure posts false with a
     * message from getErrorMsg using get_data_error.
     */
    fun updateServerCertifyState() {
        KLog.info(TAG, "updateServerCertifyState")
        val disposable =  repository.getCertifyState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "updateServerCertifyState Success")
                    certifyResultData.value = CertifyResult(true)
                }, {
                    KLog.error(TAG, "updateServerCertifyState ", it)
                    certifyResultData.value = CertifyResult(false, it.getErrorMsg(R.string.get_data_error))
                })
        disposables.add(disposable)
    }

    companion object {
        private const val TAG = "CertifyViewModel"
    }
}
