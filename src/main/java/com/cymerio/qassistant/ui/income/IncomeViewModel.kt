/*
 * loadSellerInfo fetches the seller's base data on the IO scheduler and posts it on the main
 * thread. Subscriptions stay in the container until onCleared disposes them, so a load still in
 * flight when the screen closes posts nothing.
 */
package com.cymerio.qassistant.ui.income

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.ui.profile.model.SellerInfo
import com.cymerio.qassistant.ui.profile.repository.SellerDataRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * The income page's totals: the seller's figures (seller/getsellerinfo); a failed load posts null.
 */
class IncomeViewModel : ViewModel() {

    private val repository = SellerDataRepository()
    private val disposables = CompositeDisposable()
    private val sellerInfo = MutableLiveData<SellerInfo>()

    fun getSellerInfo(): LiveData<SellerInfo> = sellerInfo

    fun loadSellerInfo() {
        disposables.add(repository.getSellerBase()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    sellerInfo.value = it
                }, Consumer {
                    KLog.error("IncomeViewModel", "getSellerBase", it)
                    // Replaces any earlier value, so observers see null after a failed reload even
                    // if a previous load had succeeded.
                    sellerInfo.value = null
                }))
    }

    override fun onCleared() {
        super.onCleared()
        // clear() disposes every pending load.
        disposables.clear()
    }
}
