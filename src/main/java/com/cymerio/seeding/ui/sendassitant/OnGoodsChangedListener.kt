/*
 * Implementers receive the newly chosen goods id as a plain Int.
 */
package com.cymerio.seeding.ui.sendassitant

/**
 * @Description 商品选择变更监听
 */
interface OnGoodsChangedListener {
    fun onGoodsChanged(goodsId: Int)
}
