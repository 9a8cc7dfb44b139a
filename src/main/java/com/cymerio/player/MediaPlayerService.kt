/*
 * Wraps an Android MediaPlayer behind IPlayerService and reports its state to an IPlayerView. open
 * builds a fresh player, sets the URL, and waits for the view's surface if it is not ready yet. It
 * then prepares asynchronously, and the prepared callback starts playback and hides the cover.
 * Every method and callback shares the mediaPlayer and playerView fields; release clears both, and
 * later player calls are skipped through safe calls. Video size changes resize the surface view so
 * the video fits inside it with its aspect ratio kept.
 */
package com.cymerio.player

import android.content.Context
import android.media.MediaPlayer
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.framework.log.KLog

/**
 * Registered with ARouter under this path so callers can get it by route; it is also every
 * MediaPlayer listener that initPlayer attaches.
 */
@Route(path = "/player/mediaplayer")
class MediaPlayerService : IPlayerService,
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    /**
     * Set by open or attachView and cleared by release; the callbacks below report to whichever
     * view is current.
     */
    private var playerView: IPlayerView? = null
    /**
     * Null until open calls initPlayer, and null again after release.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun init(context: Context) {
        KLog.info(TAG, "init player service")
    }


    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        KLog.debug(TAG, "onBufferingUpdate $percent")
    }

    override fun onCompletion(mp: MediaPlayer) {
        KLog.info(TAG, "onCompletion")
        playerView?.onComplete()
    }

    /**
     * Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion, which
     * tells the view playback completed.
     */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        KLog.info(TAG, "onError $what $extra")
        return false
    }

    /**
     * Reached after prepareAsync succeeds, so playback starts automatically once a source is
     * ready.
     */
    override fun onPrepared(mp: MediaPlayer) {
        KLog.info(TAG, "onPrepared")
        start()
        playerView?.cover?.visibility = View.GONE
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        KLog.info(TAG, "onVideoSizeChanged $width $height")
        // Shrinks one side of the current surface size to match the video ratio. For example, with
        // a 1080x1920 surface and 1920x1080 video, 1.78 > 0.56, so vh becomes 1080/1920*1080 = 607
        // and vw stays 1080. Equal ratios keep the size.
        fun fitCenter(surfaceView: SurfaceView, videoW: Int, videoH: Int) {
            var vw = surfaceView.width
            var vh = surfaceView.height
            val originalRatio = videoW * 1f / videoH
            val targetRatio = vw * 1f / vh

            if (originalRatio > targetRatio) {
                vh = ((vw * 1f / videoW) * videoH).toInt()
            } else if (originalRatio < targetRatio) {
                vw = ((vh * 1f / videoH) * videoW).toInt()
            }

            val params = surfaceView.layoutParams
            params.width = vw
            params.height = vh
            surfaceView.layoutParams = params
            KLog.debug(TAG, "resize $vw $vh")
        }

        // A zero dimension would make the ratios infinite or NaN, so no resize is attempted until
        // real sizes arrive.
        if (width != 0 && height != 0) {
            playerView?.surfaceView?.let {
                fitCenter(it, width, height)
            }
        }
    }

    override fun pause() {
        KLog.info(TAG, "pause ")
        mediaPlayer?.pause()
        playerView?.onPaused()
    }

    /**
     * The view is notified before its reference is dropped. initPlayer calls this too, so opening
     * a new URL also tells the previous view it was released.
     */
    override fun release() {
        KLog.debug(TAG, "release ")
        playerView?.onPlayerReleased()
        playerView = null
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun seekTo(position: Long) {
        // Position is a percent of the duration, as IPlayerService takes it.
        mediaPlayer?.let { it.seekTo((it.duration * position / 100).toInt()) }
    }

    /**
     * Unmuting restores half volume, not full volume; the view is told the new state even when
     * there is no player.
     */
    override fun setMute(mute: Boolean) {
        if (mute) {
            mediaPlayer?.setVolume(0f, 0f)
        } else {
            mediaPlayer?.setVolume(.5f, .5f)
        }
        playerView?.onMuteChanged(mute)
    }

    override fun start() {
        KLog.info(TAG, "start ")
        mediaPlayer?.start()
        playerView?.onStart()
        playerView?.cover?.visibility = View.GONE
    }

    /**
     * Releasing first means only one MediaPlayer is held; the new one starts idle, which
     * setDataSource in open needs.
     */
    private fun initPlayer() {
        release()
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setOnBufferingUpdateListener(this)
        mediaPlayer?.setOnVideoSizeChangedListener(this)
        mediaPlayer?.setOnCompletionListener(this)
        mediaPlayer?.setOnErrorListener(this)
        mediaPlayer?.setOnPreparedListener(this)
    }

    /**
     * Exceptions are logged and swallowed, so open does not throw from here; onPrepared then never
     * arrives and playback does not begin.
     */
    private fun prepareAsync() {
        try {
            mediaPlayer?.prepareAsync()
        } catch (e: Exception) {
            KLog.error(TAG, "prepareAsync", e)
        }
    }

    /**
     * Binds a view to the existing player without preparing it; when the surface is not valid yet,
     * the display is set once surfaceCreated fires.
     */
    override fun attachView(playerView: IPlayerView) {
        this.playerView = playerView
        if (playerView.surfaceView.holder.surface.isValid) {
            mediaPlayer?.setDisplay(playerView.surfaceView.holder)
            mediaPlayer?.setScreenOnWhilePlaying(true)
        } else {
            playerView.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                    KLog.info(TAG, "surfaceChanged $width $height")
                }

                override fun surfaceCreated(holder: SurfaceHolder) {
                    KLog.info(TAG, "surfaceCreated ")
                    mediaPlayer?.setDisplay(holder)
                    mediaPlayer?.setScreenOnWhilePlaying(true)
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    KLog.info(TAG, "surfaceDestroyed")
                }
            })
        }
    }

    /**
     * Steps must follow this order: fresh player, data source, then display, then prepare. If the
     * surface is invalid, preparing waits for surfaceCreated.
     */
    override fun open(url: String, playerView: IPlayerView) {
        initPlayer()
        mediaPlayer?.setDataSource(url)
        this.playerView = playerView
        if (playerView.surfaceView.holder.surface.isValid) {
            mediaPlayer?.setDisplay(playerView.surfaceView.holder)
            mediaPlayer?.setScreenOnWhilePlaying(true)
            prepareAsync()
        } else {
            playerView.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                    KLog.info(TAG, "surfaceChanged $width $height")
                }

                override fun surfaceCreated(holder: SurfaceHolder) {
                    KLog.info(TAG, "surfaceCreated ")
                    mediaPlayer?.setDisplay(holder)
                    mediaPlayer?.setScreenOnWhilePlaying(true)
                    prepareAsync()
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    KLog.info(TAG, "surfaceDestroyed")
                }
            })
        }
    }

    companion object {
        const val TAG = "MediaPlayerService"
    }
}
