/*
 * Keeps a size-bounded LRU cache of goods keyed by goods id, so adding an id that is already
 * present replaces that entry and makes it the most recent.
 */
package com.cymerio.seeding.ui.repository

import androidx.collection.LruCache
import com.cymerio.seeding.ui.model.GoodsModel

class GoodsHistoryCache(maxSize: Int) : LruCache<String, GoodsModel>(maxSize) {

    fun addGoods(goods: GoodsModel) {
        put(goods.id, goods)
    }

    // Most recently used entries first
    fun allGoods(): List<GoodsModel> {
        return snapshot().values.reversed().toList()
    }

}
