/*
 * Sends follow requests and follow-state queries through FollowRepository on the IO scheduler and
 * writes the results to LiveData on the main thread. Each subscription goes into one
 * CompositeDisposable, and onCleared disposes it so pending requests stop when the ViewModel ends.
 */
package com.cymerio.seeding.ui.moments.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.log.KLog
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.moments.repository.FollowRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FollowViewModel : ViewModel() {

    private val repository: FollowRepository = FollowRepository()
    private val disposables = CompositeDisposable()

    private val followStateData = MutableLiveData<Pair<String, Boolean>>()
    val followStateLive: LiveData<Pair<String, Boolean>> = followStateData

    private val followResultData = MutableLiveData<Boolean>()
    val followResultLive: LiveData<Boolean> = followResultData

    private val loadingData = MutableLiveData<Boolean>()
    val loadingLive: LiveData<Boolean> = loadingData

    fun follow(uid: String) {
        repository.followUser(uid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.i("FollowViewModel", "follow $it")
                // Observers get true only when the response reports success; both a failed
                // response and a thrown error end as false.
                followResultData.value = it.isSuccess()
            }, {
                KLog.e("FollowViewModel", "follow", it)
                // An error also shows a server-data error message, and the observer still gets a
                // definite false.
                followResultData.value = false
                it.showErrorMsg(R.string.server_data_error)
            })
            .apply { disposables.add(this) }
    }

    override fun onCleared() {
        super.onCleared()
        // After dispose, any later subscription added to this composite is disposed at once.
        disposables.dispose()
    }

    fun getFollowState(uid: String) {
        repository.getFollowState2(uid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.i("FollowViewModel", "getFollowState $it")
                // The uid is paired with the state so an observer can tell which user the answer
                // belongs to when several queries overlap.
                followStateData.value = uid to it
            }, {
                KLog.e("FollowViewModel", "getFollowState", it)
                // On error no state is posted, so observers keep their previous value.
                it.showErrorMsg(R.string.server_data_error)
            })
            .apply { disposables.add(this) }
    }

}
