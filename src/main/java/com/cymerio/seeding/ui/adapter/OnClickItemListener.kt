/*
 * A single callback that passes a tapped item's GoodsModel to its host.
 */
package com.cymerio.seeding.ui.adapter

import com.cymerio.seeding.ui.model.GoodsModel

interface OnClickItemListener {
    fun onClickItem(goods: GoodsModel)
}
