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

    /**
     * This only changes when fetchSellStatus(true) is called. The login and agent-change refreshes
     * pass false, so observers here are not notified by them.
     */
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
     * Registering here is paired with unregistering in onCleared. Without that, the bus would keep
     * delivering events to this ViewModel after its owner is gone.
     */
    init {
        EventBus.a().c(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: LoginSuccessEvent) {
        fetchSellStatus()
    }

    /**
     * No threadMode is set, so this runs on the posting thread. The request itself still goes
     * through the schedulers set in fetchSellStatus.
     */
    @Subscribe
    fun onAgentStateChanged(event: AgentStateChangeEvent) {
        fetchSellStatus()
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing pending requests stops late callbacks from posting into LiveData after the
        // ViewModel is cleared.
        disposables.b()
        EventBus.a().e(this)
    }

    fun fetchVisitorNum() {
        val d = repository.getVisitorNum2()
            .a(AndroidSchedulers.mainThread())
            .b(Schedulers.b())
            .a({
                    KLog.i(MODULE_TAG, "getVisitorNum num = ${it.num}")
                    visitorNumData.b(it)
            }, { e ->
                KLog.e(MODULE_TAG, "getVisitorNum ", e)
                // Null marks a failed load, so observers must handle a null value.
                visitorNumData.b(null)
                e.showErrorMsg(R.string.request_failed)
            })
        disposables.b(d)
    }

    fun fetchSellStatus(updateStage: Boolean = false) {
        val d = repository.getSellerStatus2()
            .b(Schedulers.b())
            .a(AndroidSchedulers.mainThread())
            .a({ status ->
                KLog.i(MODULE_TAG, "getSellStatus stage = ${status.stage}")
                statusData.b(status)
                // The stage copy follows the main status only when the caller asks for it. This
                // applies to both success and failure.
                if (updateStage)
                    stageStatusData.b(status)
            }, { e ->
                statusData.b(null)
                if (updateStage)
                    stageStatusData.b(null)
                KLog.e(MODULE_TAG, "getSellStatus ", e)
            })
        disposables.b(d)
    }

    fun fetchAgentList() {
        val d = repository.getAgentList2()
            .a(AndroidSchedulers.mainThread())
            .b(Schedulers.b())
            .a({ agents ->
                    KLog.i(MODULE_TAG, "getAgentList agentSize = ${agents.size}")
                    agentListData.b(agents)
            }, { e ->
                KLog.e(MODULE_TAG, "getAgentList ", e)
                // Null tells observers the list failed, after the error text has been shown.
                agentListData.b(null)
                e.showErrorMsg(R.string.get_agent_list_failed)
            })
        disposables.b(d)
    }

    fun fetchDialogConfig() {
        val d = repository.getDialogConfig2()
            .a(AndroidSchedulers.mainThread())
            .b(Schedulers.b())
            .a({ data ->
                    KLog.i(MODULE_TAG, "getDialogConfig img = ${data.background}")
                    popupData.b(data)
            }, { e ->
                KLog.e(MODULE_TAG, "getDialogConfig ", e)
                // A failed popup config just clears the value, with no message to the user.
                popupData.b(null)
            })
        disposables.b(d)
    }

    /**
     * ai defaults to 0 when the caller has none to pass.
     */
    fun bindAgent(agentId: Long, ai: Long = 0) {
        val d = repository.bindAgent(agentId, ai)
            .b(Schedulers.b())
            .a(AndroidSchedulers.mainThread())
            .a({
                KLog.i(MODULE_TAG, "bindAgent result = ${it.result}, consultWx = ${it.consultWx}")
                bindAgentData.b(it)
            }, { e->
                KLog.e(MODULE_TAG, "bindAgent ", e)
                // Null marks a failed bind. Observers must check for it before reading result or
                // consultWx.
                bindAgentData.b(null)
                e.showErrorMsg(R.string.request_failed)
            })
        disposables.b(d)
    }

    companion object {
        private const val MODULE_TAG = "V2SellerViewModel"
    }
}
