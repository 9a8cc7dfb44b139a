/*
 * Loads seller data through V2SellerRepository and exposes each result as LiveData for the UI.
 * Each fetch method runs its request on the io scheduler and delivers it on the main thread. It
 * then writes the result into its MutableLiveData, or null on failure, and adds the subscription
 * to one CompositeDisposable. Login and agent-state events from the default EventBus trigger a
 * status reload, so the model stays registered from construction until onCleared.
 */
package com.cymerio.qassistant.ui.level.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.component.auth.event.LoginSuccessEvent
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.R
import com.cymerio.qassistant.error.showErrorMsg
import com.cymerio.qassistant.openinstall.event.AgentStateChangeEvent
import com.cymerio.qassistant.ui.level.repository.V2SellerRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * V2 卖家
 */
class V2SellerViewModel : ViewModel() {

    private val repository = V2SellerRepository()
    private val disposables = CompositeDisposable()

    private val statusData = MutableLiveData<V2SellerStatus>()
    val sellerStatus: LiveData<V2SellerStatus> = statusData

    private val stageStatusData = MutableLiveData<V2SellerStatus>()
    // 单独使用阶段数据，仅在 updateStage 时更新
    val stageStatus: LiveData<V2SellerStatus> = stageStatusData

    private val agentListData = MutableLiveData<List<AgentInfo>>()
    val agentList: LiveData<List<AgentInfo>> = agentListData

    private val bindAgentData = MutableLiveData<BindAgent>()
    val bindAgent: LiveData<BindAgent> = bindAgentData

    private val visitorNumData = MutableLiveData<VisitorNumRes>()
    val visitorNum: LiveData<VisitorNumRes> = visitorNumData

    private val popupData = MutableLiveData<ConfigAppPopup>()
    val popup: LiveData<ConfigAppPopup> = popupData

    /**
     * This registration is paired with the unregister in onCleared; without that, the bus would
     * keep delivering events to a cleared model.
     */
    init {
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: LoginSuccessEvent) {
        fetchSellStatus()
    }

    /**
     * Uses the default posting thread mode, so it runs on whichever thread posted the event; the
     * request still delivers on the main thread, which setValue requires.
     */
    @Subscribe
    fun onAgentStateChanged(event: AgentStateChangeEvent) {
        fetchSellStatus()
    }

    /**
     * Disposing pending requests here stops their callbacks from writing LiveData after the model
     * is gone.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
        EventBus.getDefault().unregister(this)
    }

    fun fetchVisitorNum() {
        // Placing subscribeOn after observeOn still moves the request onto io, because subscribeOn
        // affects the source wherever it appears in the chain.
        val d = repository.getVisitorNum2()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                    KLog.i(MODULE_TAG, "getVisitorNum num = ${it.num}")
                    visitorNumData.setValue(it)
            }, { e ->
                KLog.e(MODULE_TAG, "getVisitorNum ", e)
                // Null tells observers that the load failed, so they must accept a null value.
                visitorNumData.setValue(null)
                e.showErrorMsg(R.string.request_failed)
            })
        // Each call adds a new subscription, so repeated calls run side by side and whichever
        // finishes last sets the value.
        disposables.add(d)
    }

    /**
     * updateStage defaults to false, as in both event handlers, so stageStatus changes only when a
     * caller passes true; for example, fetchSellStatus(true) writes the same status object to both
     * LiveData.
     */
    fun fetchSellStatus(updateStage: Boolean = false) {
        val d = repository.getSellerStatus2()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ status ->
                KLog.i(MODULE_TAG, "getSellStatus stage = ${status.stage}")
                statusData.setValue(status)
                if (updateStage)
                    stageStatusData.setValue(status)
            }, { e ->
                statusData.setValue(null)
                if (updateStage)
                    stageStatusData.setValue(null)
                KLog.e(MODULE_TAG, "getSellStatus ", e)
            })
        disposables.add(d)
    }

    fun fetchAgentList() {
        val d = repository.getAgentList2()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ agents ->
                    KLog.i(MODULE_TAG, "getAgentList agentSize = ${agents.size}")
                    agentListData.setValue(agents)
            }, { e ->
                KLog.e(MODULE_TAG, "getAgentList ", e)
                agentListData.setValue(null)
                e.showErrorMsg(R.string.get_agent_list_failed)
            })
        disposables.add(d)
    }

    fun fetchDialogConfig() {
        val d = repository.getDialogConfig2()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ data ->
                    KLog.i(MODULE_TAG, "getDialogConfig img = ${data.background}")
                    popupData.setValue(data)
            }, { e ->
                KLog.e(MODULE_TAG, "getDialogConfig ", e)
                popupData.setValue(null)
            })
        disposables.add(d)
    }

    /**
     * ai defaults to 0 and is forwarded unchanged; the result, or null on failure, lands in
     * bindAgent.
     */
    fun bindAgent(agentId: Long, ai: Long = 0) {
        val d = repository.bindAgent(agentId, ai)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.i(MODULE_TAG, "bindAgent result = ${it.result}, consultWx = ${it.consultWx}")
                bindAgentData.setValue(it)
            }, { e->
                KLog.e(MODULE_TAG, "bindAgent ", e)
                bindAgentData.setValue(null)
                e.showErrorMsg(R.string.request_failed)
            })
        disposables.add(d)
    }

    companion object {
        private const val MODULE_TAG = "V2SellerViewModel"
    }
}
