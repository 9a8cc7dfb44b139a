/*
 * Callbacks for a goods item being tapped, removed or edited.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import com.cymerio.seeding.ui.sendassitant.model.GoodsModel

interface OnClickItemListener {
    fun onItemClick(item: GoodsModel)
    fun onItemRemove(item: GoodsModel)
    fun onItemEdit(item: GoodsModel)
}
