/*
 * Callbacks for a goods row: a tap on the row, and its send action.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import com.cymerio.seeding.ui.sendassitant.model.GoodsModel

interface OnClickGoodsListener {
    /*点击商品*/
    fun onGoodsClick(item: GoodsModel)

    /*点击发送*/
    fun onGoodsAction(item: GoodsModel)
}
