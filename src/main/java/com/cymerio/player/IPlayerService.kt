/*
 * Declares the playback operations that AliPlayerService provides as an ARouter provider; seekTo
 * there takes a percentage of the duration.
 */
package com.cymerio.player

import com.alibaba.android.arouter.facade.template.IProvider

interface IPlayerService : IProvider {
    fun open(url: String, view: IPlayerView)

    fun attachView(playerView: IPlayerView)

    fun start()

    fun pause()

    fun release()

    fun seekTo(position: Long)

    fun setMute(mute:Boolean)
}
