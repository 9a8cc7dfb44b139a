/*
 * Adds the play-state, video-URL and orientation events that GoodsImagesAdapter reports to the
 * image-click callback.
 */
package com.cymerio.howugo.ui.goods.adapter

import com.cymerio.howugo.ui.goods.OnClickGoodsImageListener

interface OnGoodsImagesListener : OnClickGoodsImageListener {
    fun onPlayStateChanged(playing: Boolean)
    fun onPlayVideo(videoUrl: String)
    fun onOrientationChanged(orientation: Int)
}
