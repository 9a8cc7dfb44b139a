/*
 * Runs the phone-bound lookup and publishes the reply, or null on failure, through info for an
 * observing view.
 */
package com.cymerio.auth.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.log.KLog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class BindUserViewModel : ViewModel() {
    private val repository = BindUserRepository()
    private val disposables = CompositeDisposable()
    private val mutableInfo = MutableLiveData<BindUserInfo>()

    val info: LiveData<BindUserInfo> = mutableInfo

    override fun onCleared() {
        super.onCleared()
        // Disposes pending lookups so their callbacks no longer post once the owner is gone.
        disposables.clear()
    }

    fun requestBindUserByPhone(phoneNumber: String) {
        KLog.instance.debug("BindUserViewModel", "requestBindUserBy")
        val disposable = repository.requestBindUser(phoneNumber).subscribe(Consumer {
            KLog.instance.info("BindUserViewModel", "requestBindUserBy $it")
            // postValue is used because this callback runs on the io thread, where setValue is not
            // allowed.
            mutableInfo.postValue(it)
        }, Consumer {
            KLog.instance.error("BindUserViewModel", "requestBindUserBy ", it)
            // Null signals failure to observers.
            mutableInfo.postValue(null)
        })

        disposables.add(disposable)
    }
}
