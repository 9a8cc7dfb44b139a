/*
 * Loads the account list off the main thread and publishes it to the UI through LiveData.
 * bindWxAccount fetches on the IO scheduler and delivers the result on the main thread into the
 * private mutable holder. getAccounts exposes that holder read-only. Each subscription joins one
 * composite, which onCleared clears.
 */
package com.cymerio.qassistant.ui.task.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.ui.task.repository.AccountRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AccountViewModel : ViewModel() {

    private val repository = AccountRepository()
    private val disposables = CompositeDisposable()
    private val mutableAccounts = MutableLiveData<List<Account>>()
    /**
     * Read-only alias of mutableAccounts, assigned in init, so callers of getAccounts cannot set
     * values.
     */
    private val accounts: LiveData<List<Account>>

    init {
        accounts = mutableAccounts
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun bindWxAccount() {
        KLog.i(TAG, "bindWxAccount")

        val disposable = repository.fetchAccountList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mutableAccounts.value = it
                KLog.i(TAG, "bindWxAccount ${it.size}")
            }, {
                KLog.e(TAG, "bindWxAccount", it)
                // A failed fetch publishes null, so observers must treat null as a failed load
                // rather than as an empty list.
                mutableAccounts.value = null
            })
        disposables.add(disposable)
    }

    fun getAccounts(): LiveData<List<Account>> {
        return accounts
    }

    companion object {
        private const val TAG = "AccountViewModel"
    }
}
