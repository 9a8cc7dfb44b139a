/*
 * Callback that receives the GoodsModel each time goods are bound.
 */
package com.cymerio.seeding.ui

import com.cymerio.seeding.ui.model.GoodsModel

interface OnBindGoodsListener {
    fun onGoodsBound(goodsModel: GoodsModel)
}
