/*
 * Callback the caller uses to ask how many pictures there currently are.
 */
package com.cymerio.seeding.ui

/**
 * 获取图片数量回调
 **/
interface OnPictureNumCallback {

    fun getPictureNum(): Int
}
