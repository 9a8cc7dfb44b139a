/*
 * Index -1 means the add cell. onPictureClick receives the goods whose close button was tapped.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import com.cymerio.component.seeding.SeedingGoods

interface OnClickPictureListener  {
    fun onPictureIndexClick(index: Int)
    fun onPictureClick(goods: SeedingGoods)
}
