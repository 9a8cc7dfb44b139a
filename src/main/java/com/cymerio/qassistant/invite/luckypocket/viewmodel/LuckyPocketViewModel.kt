/*
 * Loads lucky pocket details from the repository on an IO thread and receives them on the main
 * thread. Each loaded pocket is first passed to the share service and then published through the
 * read-only pocket LiveData, while a failure publishes null instead. Subscriptions are gathered in
 * one CompositeDisposable that onCleared empties.
 */
package com.cymerio.qassistant.invite.luckypocket.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.share.IShareFriendService
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.invite.luckypocket.model.LuckyPocket
import com.cymerio.qassistant.invite.luckypocket.repository.LuckyPocketRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class LuckyPocketViewModel : ViewModel() {

    private val repository: LuckyPocketRepository = LuckyPocketRepository()
    private val disposables = CompositeDisposable()
    private val pocketData = MutableLiveData<LuckyPocket>()
    val pocket: LiveData<LuckyPocket> = pocketData

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun loadPocketDetails() {
        val it = repository
            .getPocketDetails2()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { pocket ->
                share(pocket)
                // share(pocket) has already asked for the share dialog by the time observers get
                // this value.
                pocketData.setValue(pocket)
                KLog.info("LuckyPocketViewModel", "getPocketDetails $pocket")
            }, Consumer { error ->
                pocketData.setValue(null)
                KLog.error("LuckyPocketViewModel", "getPocketDetails", error)
            })
        // Keeping the subscription here lets onCleared drop it, so no callback writes to
        // pocketData after the ViewModel is cleared.
        disposables.add(it)
    }

    fun share(pocket: LuckyPocket) {
        // A pocket whose id is 0 is published but never shared, so no share service is looked up
        // for it.
        if (pocket.id != 0) {

            ARouter.getInstance().navigation(IShareFriendService::class.java)
                .showShareInfo(pocket.spuId, pocket.id.toString())
        }
    }
}
