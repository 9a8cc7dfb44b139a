/*
 * Drives invite-code entry: queryCodeInfo and verifyInviteCode fetch from InviteCodeRepository on
 * the io scheduler and deliver on the main thread, publishing into codeInfo and verifyResult. Both
 * publish null on failure and then call showErrorMsg, so observers must treat null as failure.
 * Every subscription goes into one CompositeDisposable that onCleared empties.
 */
package com.cymerio.qassistant.invite.poster.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.error.showErrorMsg
import com.cymerio.qassistant.invite.poster.repository.GetCodeInfoResponse
import com.cymerio.qassistant.invite.poster.repository.InviteCodeRepository
import com.cymerio.qassistant.invite.poster.repository.InviteCodeResp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class InputCodeViewModel : ViewModel() {
    private val repository = InviteCodeRepository()
    private val disposables = CompositeDisposable()
    /**
     * Unset until the first request finishes; afterwards holds the reply or null from whichever
     * request finished last.
     */
    private val mutableCodeInfo = MutableLiveData<GetCodeInfoResponse>()
    val codeInfo: LiveData<GetCodeInfoResponse> = mutableCodeInfo

    private val mutableVerifyResult = MutableLiveData<InviteCodeResp>()
    val verifyResult: LiveData<InviteCodeResp> = mutableVerifyResult

    fun queryCodeInfo(code: String) {
        val disposable: Disposable = repository.getCodeInfo(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // setValue is allowed here only because observeOn moved delivery to the main
                    // thread.
                    mutableCodeInfo.setValue(it)
                    KLog.instance.info("InputCodeViewModel", "getCodeInfo $it")
                }, Consumer {
                    mutableCodeInfo.setValue(null)
                    KLog.instance.error("InputCodeViewModel", "getCodeInfo", it)
                    showErrorMsg(it, 2131690370)
                })
        // Each call adds a new subscription without disposing earlier ones, so overlapping
        // requests all run.
        disposables.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes pending requests so no callback writes LiveData after the ViewModel is gone.
        disposables.clear()
    }

    fun verifyInviteCode(code: String) {
        val disposable: Disposable = repository.verifyInviteCode(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    mutableVerifyResult.setValue(it)
                    KLog.instance.info("InputCodeViewModel", "verifyInviteCode $it")
                }, Consumer {
                    mutableVerifyResult.setValue(null)
                    showErrorMsg(it, 2131690370)
                    KLog.instance.error("InputCodeViewModel", "verifyInviteCode", it)
                })
        disposables.add(disposable)
    }


}
