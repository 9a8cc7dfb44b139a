package com.cymerio.howugo.ui.goods.widget

/**
 * What the controls of GoodsTopPlayerView ask of the player's owner.
 */
interface OnActionListener {
    /**
     * True on the first play, which opens the stream; false to resume after a pause.
     */
    fun onPlayToggle(play: Boolean)

    fun onMuteChange(mute: Boolean)

    /**
     * Sent when the play button is tapped during playback.
     */
    fun onPause()

    /**
     * Position is a percent of the duration, 0 to 100.
     */
    fun onSeek(position: Long)

    fun onStart()

    fun onDownload()

    /**
     * Carries the state after the toggle.
     */
    fun onFullscreenToggle(fullscreenOn: Boolean)
}
