/*
 * Callback notified with the new goods id when the goods selection changes.
 */
package com.cymerio.qassistant.ui.sendassitant

interface OnGoodsChangedListener {
    fun onGoodsChanged(goodsId: Int)
}
