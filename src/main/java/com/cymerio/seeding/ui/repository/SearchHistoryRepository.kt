/*
 * Stores GoodsModel history in CommonPref as one JSON string and runs it through a
 * GoodsHistoryCache built with MAX_HISTORY. Both public methods return Observables that do their
 * work on each subscription, emit once and complete. addHistory reloads storage into the cache,
 * adds the new item, then writes the cache's full list back.
 */
package com.cymerio.seeding.ui.repository

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.pref.CommonPref
import com.cymerio.http.EnvSetting
import com.cymerio.seeding.ui.model.GoodsModel
import io.reactivex.Observable

class SearchHistoryRepository {

    companion object {
        private const val MAX_HISTORY = 10
    }

    // Debug builds on environment 1 keep their history under a separate key
    private val storageKey: String
        get() {
            return if (RuntimeInfo.isDebug && EnvSetting.getEnvType() == 1) {
                "seeding_bind_history"
            } else {
                "seeding_bind_history_p"
            }
        }

    /**
     * One cache per repository instance, shared by both methods; loadHistory adds to it on every
     * call, so it accumulates across calls.
     */
    private val historyCache = GoodsHistoryCache(MAX_HISTORY)

    private fun loadHistory(): List<GoodsModel> {
        val json = CommonPref.getInstance().getString(storageKey)
        val history =
            if (json.isNullOrBlank()) {
                emptyList()
            } else {
                GsonUtils.toList(json, GoodsModel::class.java)
            }
        // Stored items are replayed into the cache in stored order, but the returned list is the
        // raw stored one, not the cache's view.
        history.toMutableList().forEach {
            historyCache.addGoods(it)
        }
        return history
    }

    fun observeHistory(): Observable<List<GoodsModel>> {
        return Observable.create {
            it.onNext(loadHistory())
            it.onComplete()
        }
    }

    fun addHistory(goods: GoodsModel): Observable<List<GoodsModel>> {
        return Observable.create {
            // The result is ignored; this call only fills the cache from storage so the new item
            // joins the persisted history.
            loadHistory()
            historyCache.addGoods(goods)
            val list = historyCache.allGoods()
            CommonPref.getInstance().putString(storageKey, GsonUtils.toJson(list))
            it.onNext(list)
            it.onComplete()
        }
    }
}
