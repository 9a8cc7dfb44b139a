/*
 * Finds the agent behind an OpenInstall install or wake-up, passes it to
 * MomentsRepository.reportAgent, and hands the bound agent back as an Observable. Both entry
 * points can query OpenInstall, and each returns an Observable whose subscriber goes into the one
 * shared emitter field; a new subscription first errors any still-live earlier one. The SDK
 * callback parses the data into AgentInvite. A missing agentId errors the stored emitter;
 * otherwise the report's bindAgent is emitted on the main thread.
 */
package com.cymerio.track

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.fm.openinstall.OpenInstall
import com.fm.openinstall.listener.AppInstallAdapter
import com.fm.openinstall.listener.AppWakeUpAdapter
import com.fm.openinstall.model.AppData
import com.cymerio.component.track.BindAgentInfo
import com.cymerio.component.track.ITrackService
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.log.KLog
import com.cymerio.track.repository.MomentsRepository
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 匹配轨迹参数
 */
@Route(path = "/track/openinstall")
class OpenInstallServiceImpl : ITrackService {

    /**
     * Only one subscriber is tracked at a time, and the field is cleared only after a successful
     * report.
     */
    private var emitter: ObservableEmitter<BindAgentInfo>? = null
    private val wakeUpAdapter = object : AppWakeUpAdapter() {
        override fun onWakeUp(appData: AppData) {
            val agent = parseInvite(appData)
            // isNullOrEmpty is true for a null agent, so a failed parse also takes the error
            // branch, and the !! below only runs on a non-null agent.
            if (!agent?.agentId.isNullOrEmpty()) {
                KLog.info("OpenInstallServiceImpl", "wakeUpAdapter $agent")
                reportInvite(agent!!)
            } else {
                KLog.error(
                        "OpenInstallServiceImpl",
                        "wakeUpAdapter ",
                        RuntimeException("不是一个小千邀请"))
                if (emitter?.isDisposed == false) {
                    emitter?.onError(RuntimeException("不是一个小千邀请"))
                }
            }
            KLog.info("OpenInstallServiceImpl", "onWakeUp:${appData.channel}")
        }
    }

    override fun init(context: Context) {
        KLog.info("OpenInstallServiceImpl", "init")
    }

    override fun getBindAgentInfo(): Observable<BindAgentInfo> {
        // The install query starts when this method is called, not on subscription, and its
        // callback uses whatever emitter is stored when it fires.
        OpenInstall.getInstall(object : AppInstallAdapter() {
            override fun onInstall(appData: AppData) {
                val agent = parseInvite(appData)
                if (!agent?.agentId.isNullOrEmpty()) {
                    reportInvite(agent!!)
                } else if (emitter?.isDisposed == false) {
                    emitter?.onError(RuntimeException("不是一个小千邀请"))
                }
                KLog.info("OpenInstallServiceImpl", "getInstall:${appData.channel}")
            }
        })
        return Observable.create<BindAgentInfo> {
            if (emitter?.isDisposed == false) {
                KLog.error("OpenInstallServiceImpl", "cancel by next task", null)
                emitter?.onError(RuntimeException("cancel by next task"))
            }
            this@OpenInstallServiceImpl.emitter = it
        }
    }

    override fun getAgentInfoFromIntent(intent: Intent): Observable<BindAgentInfo> {
        // 判断是否通过OpenInstall唤起App
        return if (intent.extras?.isEmpty == false || intent.data != null) {
            // 获取合作伙伴数据
            OpenInstall.getWakeUp(intent, wakeUpAdapter)
            Observable.create<BindAgentInfo> {
                if (emitter?.isDisposed == false) {
                    KLog.error("OpenInstallServiceImpl", "wakeUpTrackData ", RuntimeException("cancel by next task"))
                    emitter?.onError(RuntimeException("cancel by next task"))
                }
                this@OpenInstallServiceImpl.emitter = it
            }
        } else {
            KLog.error("OpenInstallServiceImpl", "wakeUpTrackData ", RuntimeException("not a invite link"))
            return Observable.error(RuntimeException("not a invite link"))

        }
    }

    /**
     * Malformed JSON is logged and becomes null instead of throwing inside the SDK callback.
     */
    private fun parseInvite(data: AppData): AgentInvite? {
        return try {
            GsonUtils.fromJson(data.data, AgentInvite::class.java)
        } catch (e: Exception) {
            KLog.error("OpenInstallServiceImpl", "AppData:${data.data}", e)
            null
        }
    }

    private fun reportInvite(invite: AgentInvite) {
        // Null ids are sent as empty strings. A report error reaches the stored emitter, which
        // then stays in place rather than being cleared.
        MomentsRepository()
                .reportAgent(invite.agentId ?: "", invite.wxWcId ?: "", invite.recruiterId ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info("OpenInstallServiceImpl", "reportTrackParam ${emitter?.isDisposed}")
                    // The disposed check avoids emitting to a subscriber that has gone. Nulling
                    // the field after completion means later callbacks or subscriptions find no
                    // emitter to touch.
                    if (emitter?.isDisposed == false) {
                        emitter?.onNext(it.bindAgent)
                        emitter?.onComplete()
                        emitter = null
                    }
                }, {
                    KLog.info("OpenInstallServiceImpl", "reportTrackParam ", it)
                    if (emitter?.isDisposed == false) {
                        emitter?.onError(it)
                    }
                })
    }

}
