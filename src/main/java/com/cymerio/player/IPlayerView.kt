/*
 * Receives the player events that AliPlayerService reports and supplies the SurfaceView for video
 * output, plus an optional cover that start hides.
 */
package com.cymerio.player

import android.view.SurfaceView
import android.view.View

interface IPlayerView {
    fun onPlayerReleased()

    fun onPaused()

    fun onVideoSizeChanged(width: Int, height: Int)

    fun onComplete()

    fun onPlayError(reason: PlayErrorReason)

    /**
     * On completion both arguments equal the duration, so the view shows playback at the end.
     */
    fun onProgressChanged2(currentPosition: Long, duration: Long)

    fun onSeekComplete()

    fun onMuteChanged(mute: Boolean)

    /**
     * Receives both the buffered share from the progress loop and the loading progress, each from
     * 0 to 100.
     */
    fun setProgressPercent(percent: Int)

    fun onStart()

    val cover: View?

    val surfaceView: SurfaceView
}
