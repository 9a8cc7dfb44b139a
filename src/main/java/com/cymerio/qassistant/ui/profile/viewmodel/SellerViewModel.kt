/*
 * Loads seller info and operation-center data from SellerDataRepository into LiveData and reacts
 * to EventBus events. Seller info is reloaded whenever the agent state changes. It is set to null
 * on logout or on a failed request, so observers must handle null. Seller-info results arrive on
 * the IO scheduler and are posted, while operation-center results are observed on the main thread
 * and set directly. The instance registers with EventBus in init and unregisters in onCleared,
 * where pending subscriptions are also cleared.
 */
package com.cymerio.qassistant.ui.profile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cymerio.component.auth.event.LogoutEvent
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.openinstall.event.AgentStateChangeEvent
import com.cymerio.qassistant.ui.profile.model.GetOperationCenterDataResp
import com.cymerio.qassistant.ui.profile.model.SellerInfo
import com.cymerio.qassistant.ui.profile.model.SellerOrderSumRes
import com.cymerio.qassistant.ui.profile.repository.SellerDataRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SellerViewModel : ViewModel() {

    private val disposables: CompositeDisposable = CompositeDisposable()

    private val repository = SellerDataRepository()

    private val sellerInfo = MutableLiveData<SellerInfo>()

    val sellerInfoLive: LiveData<SellerInfo> = sellerInfo

    private val orderSum = MutableLiveData<SellerOrderSumRes>()

    private val orderSumLive: LiveData<SellerOrderSumRes> = orderSum

    private val operationCenterData = MutableLiveData<GetOperationCenterDataResp>()

    val operationCenterDataLive: LiveData<GetOperationCenterDataResp> = operationCenterData

    init {
        EventBus.getDefault().register(this)
    }

    companion object {
        private const val TAG = "SellerViewModel"
    }

    fun loadSellerInfo() {
        disposables.add(repository.getSellerBase()
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    KLog.instance.info(TAG, "getSellerBase stage = ${it.tips}")
                    // postValue is needed because without observeOn this callback runs on the IO
                    // scheduler.
                    sellerInfo.postValue(it)
                }, Consumer {
                    KLog.instance.error(TAG, "getSellerBase", it)
                    sellerInfo.postValue(null)
                }))
    }

    fun refreshSellerInfo() {
        loadSellerInfo()
    }

    @Subscribe
    fun onAgentStateChanged(ev: AgentStateChangeEvent) {
        // Each event adds a new subscription, so overlapping reloads may post their results in
        // either order.
        loadSellerInfo()
    }

    @Subscribe
    fun onLogout(ev: LogoutEvent) {
        KLog.instance.info(TAG, "onLogout ")
        sellerInfo.postValue(null)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
        EventBus.getDefault().unregister(this)
    }

    fun loadOperationCenterData() {
        disposables.add(repository.getOperationCenterData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    KLog.instance.info(TAG, "getOperationCenterData $it")
                    operationCenterData.setValue(it)
                }, Consumer {
                    KLog.instance.error(TAG, "getOperationCenterData ", it)
                    operationCenterData.setValue(null)

                }))
    }

}
