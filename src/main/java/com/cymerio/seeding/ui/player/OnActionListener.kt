/*
 * Callbacks through which FullscreenPlayerView forwards user actions and the detected video
 * orientation to its owner.
 */
package com.cymerio.seeding.ui.player

interface OnActionListener {
    fun onPause2()
    fun onSeekTo(position: Long)
    fun onMuteChanged(muted: Boolean)
    fun onDownload()
    fun onPlayStateChanged(playing: Boolean)
    fun onPlay()
    fun onOrientationChanged(orientation: Int)
    fun onBack()
}
