/*
 * Tracks the current user's agent binding and exposes the results as LiveData: install-time bind
 * info, bind info parsed from a wake-up intent, the user's agent contact state and bind errors.
 * Network and tracking calls run on the io scheduler and are observed on the main thread. All of
 * them are held in one CompositeDisposable that onCleared clears. The instance stays registered on
 * the default EventBus from construction until onCleared, so login and agent-state events trigger
 * reloads. A wake-up intent that arrives before login is parked in pendingTask and replayed once
 * LoginSuccessEvent arrives.
 */
package com.cymerio.qassistant.openinstall.viewmodel

import android.annotation.SuppressLint
import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.DialogOrderManager
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.auth.event.LoginSuccessEvent
import com.cymerio.component.track.BindAgentInfo
import com.cymerio.component.track.ITrackService
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.CommonPref
import com.cymerio.http.AppHttpException
import com.cymerio.qassistant.R
import com.cymerio.qassistant.error.showErrorMsg
import com.cymerio.qassistant.openinstall.dialog.AddWxDialogFragment
import com.cymerio.qassistant.openinstall.event.AgentStateChangeEvent
import com.cymerio.qassistant.openinstall.model.AgentWxModel
import com.cymerio.qassistant.openinstall.model.BindAgent
import com.cymerio.qassistant.openinstall.repository.OpenInstallRepo
import com.cymerio.qassistant.openinstall.repository.SellerInvitationAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OpenInstallViewModel : ViewModel() {
    /**
     * Every subscription is added here so that onCleared can dispose of them all at once.
     */
    private val disposables = CompositeDisposable()
    private val repo = OpenInstallRepo()
    val mutableBindAgent = MutableLiveData<BindAgent>()
    val bindAgent: LiveData<BindAgent> = mutableBindAgent

    private val mutableError = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> = mutableError

    private val mutableAgentWx = MutableLiveData<AgentWxModel>()
    val agentWx: LiveData<AgentWxModel> = mutableAgentWx
    val mutableInvitationAgents = MutableLiveData<List<SellerInvitationAgent>>()
    val invitationAgents: LiveData<List<SellerInvitationAgent>> = mutableInvitationAgents

    /**
     * Holds bind info from install data or from a wake-up intent; null means nothing usable was
     * found.
     */
    private val mutableBindAgentInfo = MutableLiveData<BindAgentInfo>()
    val bindAgentInfo: LiveData<BindAgentInfo> = mutableBindAgentInfo

    init {
        // This is paired with unregister in onCleared, because the default bus keeps a reference
        // to each registered subscriber.
        EventBus.getDefault().register(this)
    }

    @Suppress("unused")
    @Subscribe
    fun onAgentStateChanged(event: AgentStateChangeEvent) {
        if (event.agentModel != null) {
            mutableAgentWx.postValue(event.agentModel)
        } else {
            loadAgentWx()
        }
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: LoginSuccessEvent) {
        // Replays a wake-up intent that arrived while logged out; the task is dropped afterwards
        // so it runs at most once per login.
        pendingTask?.run()
        pendingTask = null
        // This runs on the main thread, so value can be set directly; clearing it keeps
        // showAddWxDialog from acting on the previous account's state before the reload returns.
        mutableAgentWx.value = null
        loadAgentWx()
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
        pendingTask = null
        EventBus.getDefault().unregister(this)
    }

    /**
     * Set only by handleWakeUpIntent while logged out; a later logged-out intent replaces an
     * earlier one.
     */
    private var pendingTask: OpenInstallDelayTask? = null

    /**
     * Runs the install-data lookup once per stored flag. The first call starts the fetch, sets the
     * flag at once before any result arrives, and returns true; every later call returns false and
     * does nothing. The result lands in bindAgentInfo, or null on failure.
     */
    fun checkInstallData(): Boolean {
        if (CommonPref.getInstance().getBoolean(OPEN_INSTALL, false)) return false
        disposables.add(ARouter.getInstance().navigation(ITrackService::class.java)
            .getAgentBindInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    mutableBindAgentInfo.postValue(it)
                    KLog.info(TAG, "checkInstallData $it")
                },
                Consumer {
                    mutableBindAgentInfo.postValue(null)
                    KLog.error(TAG, "checkInstallData", it)
                }
            ))
        CommonPref.getInstance().setBoolean(OPEN_INSTALL, true)
        return true
    }

    /**
     * Fetches the user's agent contact state. On success agentWx is replaced; on failure the old
     * value stays and the error is only logged and possibly shown.
     */
    fun loadAgentWx() {
        disposables.add(repo.getAgentWx()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer{
                    KLog.info(TAG, "getAgentWx $it")
                    mutableAgentWx.postValue(it)
                },
                Consumer {
                    KLog.error(TAG, "getAgentWx ", it)
                    // 20015 不提示错误
                    if (!(it is AppHttpException && it.code == 20015)) {
                        it.showErrorMsg(R.string.http_error)
                    }
                }
            ))
    }

    @SuppressLint("CheckResult")
    fun handleWakeUpIntent(intent: Intent?, clearOnEmpty: Boolean = true) {
        if (intent == null) {
            if (clearOnEmpty) {
                mutableBindAgentInfo.postValue(null)
            }
            return
        }
        if (!LoginUtil.isLoggedIn) {
            // The replay passes only the intent, so clearOnEmpty falls back to true.
            pendingTask = OpenInstallDelayTask(intent, this)
            return
        }
        // Example: on the first logged-in call with the flag unset, checkInstallData returns true
        // and this intent is never parsed; from then on it returns false and the intent is read.
        if (checkInstallData()) return
        // An intent is sent for parsing only if it has non-empty extras or a data URI; null extras
        // and no data count as empty.
        if (intent.extras?.isEmpty == false || intent.data != null) {
            disposables.add(ARouter.getInstance().navigation(ITrackService::class.java)
                .getAgentInfoFromIntent(intent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer {
                        KLog.info(TAG, "wakeUpAppData $it")
                        // A blank agentId is treated the same as no result.
                        if (it != null && !it.agentId.isBlank()) {
                            mutableBindAgentInfo.postValue(it)
                        } else if (clearOnEmpty) {
                            mutableBindAgentInfo.postValue(null)
                        }
                    },
                    Consumer {
                        if (clearOnEmpty) {
                            mutableBindAgentInfo.postValue(null)
                        }
                        KLog.error(TAG, "wakeUpAppData", it)
                    }
                ))
        } else if (clearOnEmpty) {
            mutableBindAgentInfo.postValue(null)
        }
    }

    /**
     * Keeps the intent together with its view model so that onLoginSuccess can start the replay.
     */
    private class OpenInstallDelayTask(
        val taskIntent: Intent,
        val targetViewModel: OpenInstallViewModel
    ) : Runnable {
        override fun run() {
            targetViewModel.handleWakeUpIntent(taskIntent)
        }
    }

    /**
     * Shows the add-contact dialog at most once, and only for a loaded agentWx with a signed agent
     * whose contact is not yet added. While agentWx is null nothing happens and the flag stays
     * unset, so a later call can still show the dialog.
     */
    fun showAddWxDialog(dialogManager: DialogOrderManager) {
        if (CommonPref.getInstance().getBoolean(ADD_AGENT, false)) return
        agentWx.value?.let {
            if (it.signedAgent && !it.addedAgentWx) {
                dialogManager.show(AddWxDialogFragment.newInstance())
                CommonPref.getInstance().setBoolean(ADD_AGENT, true)
            }
        }
    }

    /**
     * Submits the binding through repo.bindAgent. On success the error is cleared and an
     * AgentStateChangeEvent is posted, which this view model's own onAgentStateChanged also
     * receives.
     */
    fun getAgentBindInfo(agentId: String, wxWcId: String, recruiterId: String) {
        disposables.add(repo.bindAgent(agentId, wxWcId, recruiterId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    KLog.info(TAG, "getAgentBindInfo $it")
                    // A null error tells observers that the last bind succeeded.
                    mutableError.postValue(null)
                    EventBus.getDefault().post(AgentStateChangeEvent())
                },
                Consumer {
                    KLog.error(TAG, "getAgentBindInfo ", it)
                    mutableError.postValue(it)
                }
            ))
    }

    companion object {
        private const val TAG = "OpenInstallViewModel"
        /**
         * Preference keys; both flags persist across launches until the preferences are cleared.
         */
        private const val OPEN_INSTALL = "open_install"
        private const val ADD_AGENT = "add_agent"
    }
}
