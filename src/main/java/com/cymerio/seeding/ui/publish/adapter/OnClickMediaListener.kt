/*
 * Receives media tile taps, where position -1 means the add tile, and delete taps.
 */
package com.cymerio.seeding.ui.publish.adapter

interface OnClickMediaListener {


    /**
     * 媒体项点击回调
     */
    fun onMediaItemClick(position: Int, isVideo: Boolean)

    /**
     * 媒体删除回调
     */
    fun onMediaDelete(path: String)
}
