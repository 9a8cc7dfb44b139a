/*
 * Receives picture taps by position; AssistantPicturesAdapter passes -1 for its add button.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import com.cymerio.component.seeding.SeedingGoods

interface OnClickPictureListener {
    fun onPicClick(position: Int)
    fun onPicChange(goods: SeedingGoods)
}
