/*
 * Callbacks that carry a GoodsModel when an item is selected, removed or changed.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import com.cymerio.qassistant.ui.sendassitant.model.GoodsModel

interface OnClickItemListener {
    fun onItemSelected(item: GoodsModel)
    fun onItemRemoved(item: GoodsModel)
    fun onItemChanged(item: GoodsModel)
}
