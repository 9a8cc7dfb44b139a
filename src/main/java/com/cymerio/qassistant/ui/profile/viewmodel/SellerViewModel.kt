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
        EventBus.a().c(this)
    }

    companion object {
        private const val TAG = "SellerViewModel"
    }

    fun loadSellerInfo() {
        // No observe scheduler is set, so results arrive off the main thread.
        disposables.b(repository.getSellerBase()
                .b(Schedulers.b())
                .a(Consumer {
                    KLog.instance.info(TAG, "getSellerBase stage = ${it.tips}")
                    sellerInfo.a(it)
                }, Consumer {
                    KLog.instance.error(TAG, "getSellerBase", it)
                    // On failure the value is set to null, so observers must handle null as "no
                    // seller info".
                    sellerInfo.a(null)
                }))
    }

    fun refreshSellerInfo() {
        loadSellerInfo()
    }

    @Subscribe
    fun onAgentStateChanged(ev: AgentStateChangeEvent) {
        // A change in agent state means the seller data is stale, so it is fetched again.
        loadSellerInfo()
    }

    @Subscribe
    fun onLogout(ev: LogoutEvent) {
        KLog.instance.info(TAG, "onLogout ")
        // The seller info is cleared on logout so the next account does not see the previous
        // seller's data.
        sellerInfo.a(null)
    }

    override fun b() {
        super.b()
        disposables.b()
        EventBus.a().e(this)
    }

    fun loadOperationCenterData() {
        disposables.b(repository.getOperationCenterData()
                .b(Schedulers.b())
                .a(AndroidSchedulers.a())
                .a(Consumer {
                    KLog.instance.info(TAG, "getOperationCenterData $it")
                    operationCenterData.b(it)
                }, Consumer {
                    KLog.instance.error(TAG, "getOperationCenterData ", it)
                    operationCenterData.b(null)

                }))
    }

}
