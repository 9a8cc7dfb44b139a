/*
 * Persists recent search keywords in two places: a HistoryRepo keeps them in memory in recency
 * order, and a preference string holds them as a JSON list, newest first. Each operation is a cold
 * Observable that works only when subscribed, updates the cache, writes the list back and emits it
 * once. loadHistory should run first, because until then the cache is empty and the first add or
 * remove would replace the stored list with only the in-memory entries.
 */
package com.cymerio.seeding.ui.search.repository

import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.pref.CommonPref
import io.reactivex.Observable

class SearchHistoryRepository {

    /**
     * Holds ten keywords at most; adding an eleventh evicts the least recently used one.
     */
    private val historyRepo = HistoryRepo(10)

    fun loadHistory(): Observable<List<String>> {
        return Observable.create {
            val historyJson = CommonPref.getInstance().getString(PREF_KEY_SEARCH_HISTORY)
            val keywords = if (historyJson.isNullOrBlank()) {
                emptyList()
            } else {
                GsonUtils.parseList(historyJson, String::class.java)
            }
            // Stored newest first, so insert oldest first to keep the newest most recently used
            keywords.reversed().forEach { history -> historyRepo.addKeyword(history) }
            // Emits the list in its stored order, newest first, the same order getKeywords
            // returns.
            it.onNext(keywords)
            it.onComplete()
        }
    }

    fun addKeyword(words: String): Observable<List<String>> {
        return Observable.create {
            historyRepo.addKeyword(words)
            val keywords = historyRepo.getKeywords()
            CommonPref.getInstance().putString(PREF_KEY_SEARCH_HISTORY, GsonUtils.toJson(keywords))
            it.onNext(keywords)
            it.onComplete()
        }
    }

    fun removeKeyword(words: String): Observable<List<String>> {
        return Observable.create {
            historyRepo.removeKeyword(words)
            val keywords = historyRepo.getKeywords()
            CommonPref.getInstance().putString(PREF_KEY_SEARCH_HISTORY, GsonUtils.toJson(keywords))
            it.onNext(keywords)
            it.onComplete()
        }
    }

    fun clearHistory(): Observable<List<String>> {
        return Observable.create {
            // Empties the cache key by key, and the empty list is emitted directly rather than
            // read back from the cache.
            historyRepo.getKeywords().forEach { keyword -> historyRepo.remove(keyword) }
            CommonPref.getInstance().remove(PREF_KEY_SEARCH_HISTORY)
            it.onNext(emptyList())
            it.onComplete()
        }
    }

    companion object {
        private const val PREF_KEY_SEARCH_HISTORY = "search_history"
    }
}
