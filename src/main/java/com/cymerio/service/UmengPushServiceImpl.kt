/*
 * Routes custom push messages to any number of Rx subscribers through a map of emitters keyed by
 * an integer id. Subscribing stores the emitter, disposing removes it, and each received message
 * goes to every emitter still live once disposed ones are pruned.
 */
package com.cymerio.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.component.push.BodyCustom
import com.cymerio.component.push.IPushService
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.umeng.message.PushAgent
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.HashMap

@Route(path = "/push/umeng")
class UmengPushServiceImpl : IPushService {

    private var nextEmitterId = 1
    private var emitterMap = HashMap<Int, ObservableEmitter<BodyCustom>>()

    override fun init(context: Context) {
        KLog.info("UmengPushServiceImpl", "init")
    }

    override fun clearPendingPushes() {
        PushAgent.getInstance(RuntimeInfo.getAppContext()).onAppStart()
    }

    override fun observeCustomMessages(): Observable<BodyCustom> {
        // The id is taken when the Observable is built, not per subscription, so subscribing twice
        // to the same Observable replaces the first emitter in the map.
        val id = nextEmitterId++
        return Observable.create<BodyCustom> { emitter ->
            emitterMap[id] = emitter
        }.doOnDispose {
            emitterMap.remove(id)
            KLog.debug("UmengPushServiceImpl", "listenUserInfo dispose ${emitterMap.size}")
        }
    }

    override fun onCustomReceived(message: BodyCustom) {
        emmitMessage(message)
    }

    private fun emmitMessage(custom: BodyCustom) {
        KLog.debug("UmengPushServiceImpl", "emmitMessage size:${emitterMap.size}")
        // drop emitters that are gone or already disposed
        emitterMap.entries.filter { it.value == null || it.value!!.isDisposed }.map { it.key }
            .forEach { emitterMap.remove(it) }
        KLog.debug("UmengPushServiceImpl", "emmitMessage after size:${emitterMap.size}")
        // Disposed emitters are skipped here as well, rather than being given onNext.
        emitterMap.values.forEach {
            if (!it.isDisposed) {
                it.onNext(custom)
            }
        }
    }
}
