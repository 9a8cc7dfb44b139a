/*
 * SearchGoodsAdapter calls this with the bound item for row taps and send-button taps.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import com.cymerio.qassistant.ui.sendassitant.model.GoodsModel

interface OnClickGoodsListener {
    fun onGoodsClick(goods: GoodsModel)
    fun onSendClick(goods: GoodsModel)
}
