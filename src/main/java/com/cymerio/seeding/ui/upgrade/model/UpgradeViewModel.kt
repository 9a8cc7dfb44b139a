/*
 * Runs the two upgrade requests on the IO scheduler and publishes their results through LiveData
 * for observers on the main thread. Each request method adds its subscription to one shared
 * CompositeDisposable. onCleared clears it, so responses arriving after the owner is gone are
 * dropped. Success posts the response, while failure logs the error and posts null, so observers
 * must check for null.
 */
package com.cymerio.seeding.ui.upgrade.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.log.KLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class UpgradeViewModel : ViewModel() {

    private val repository = UpgradeRepository()

    /**
     * Public and reassignable; every request adds to whichever instance this holds when it runs.
     */
    var disposables = CompositeDisposable()

    private val _upgradeProgress: MutableLiveData<UpgradeProgressResp> = MutableLiveData()

    val upgradeProgress: LiveData<UpgradeProgressResp> = _upgradeProgress

    private val _mentorContact: MutableLiveData<GetMentorContactResp> = MutableLiveData()

    val mentorContact: LiveData<GetMentorContactResp> = _mentorContact

    fun requestUpgradeProgress() {
        val disposable = repository.getUpgradeProgress()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    KLog.info("UpgradeViewModel", "getUpgradeProgress buyers = ${it.buyers}")
                    // postValue delivers on the main loop later; if two values are posted before
                    // dispatch, observers only see the last.
                    _upgradeProgress.postValue(it)
                }, Consumer {
                    KLog.error("UpgradeViewModel", "requestArticles ", it)
                    // Null is the only failure signal observers receive; the error itself is only
                    // logged.
                    _upgradeProgress.postValue(null)
                })
        disposables.add(disposable)
    }

    fun requestMentorContact() {
        val disposable = repository.getMentorContact()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    KLog.info("UpgradeViewModel", "getMentorContact $it")
                    _mentorContact.postValue(it)
                }, Consumer {
                    KLog.error("UpgradeViewModel", "getMentorContact error ", it)
                    _mentorContact.postValue(null)
                })
        disposables.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        // clear() disposes pending requests but keeps the container usable, unlike dispose().
        disposables.clear()
    }
}
