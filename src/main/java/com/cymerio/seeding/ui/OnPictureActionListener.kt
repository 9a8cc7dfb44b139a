/*
 * Callback for picture selection, removal and click events, with pictures given by URL.
 */
package com.cymerio.seeding.ui

/**
 * 图片操作事件监听
 **/
interface OnPictureActionListener {

    fun onPicturesSelected(type: String, urls: List<String>)

    fun onPictureRemoved(url: String)

    fun onPictureClicked(url: String)

}
