package com.cymerio.seeding.ui.adapter

import com.cymerio.component.seeding.SeedingGoods

/**
 * Picture taps report only a position. Goods taps carry the SeedingGoods.
 */
interface OnClickPictureListener{
    fun onClickPicture(position:Int)
    fun onRemovePicture(picData: SeedingGoods)
}
