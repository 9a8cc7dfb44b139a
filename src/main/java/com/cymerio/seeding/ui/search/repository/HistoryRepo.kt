/*
 * Keeps search keywords as the keys of an LRU cache, with unused values, so the cache handles
 * capacity and recency order.
 */
package com.cymerio.seeding.ui.search.repository

import androidx.collection.LruCache
import com.cymerio.framework.lang.empty

class HistoryRepo(maxSize: Int) : LruCache<String, String>(maxSize) {
    fun removeKeyword(keywords: String) {
        remove(keywords)
    }

    /**
     * Adding a keyword that is already present makes it the most recent instead of duplicating it.
     */
    fun addKeyword(keywords: String) {
        put(keywords, String.empty())
    }

    // Most recently used keyword first
    fun getKeywords() = snapshot().keys.toList().reversed()
}
