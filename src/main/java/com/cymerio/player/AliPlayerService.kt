package com.cymerio.player

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorCode
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.nativeclass.TrackInfo
import com.aliyun.player.source.UrlSource
import com.cymerio.framework.log.KLog
import com.cymerio.framework.toast.ToastUtil

@Route(path = "/player/aliplayer")
class AliPlayerService : IPlayerService {

    private lateinit var handler: Handler
    private var player: AliPlayer? = null
    /**
     * Set on completion or error so the next start seeks to 0 first; cleared once prepared.
     */
    private var restartOnStart = false
    private var playerView: IPlayerView? = null
    private var paused = false
    /**
     * Updated from the CurrentPosition info events, in milliseconds as the player reports them.
     */
    private var currentPosition = 0L
    private var bufferedPosition = 0L
    private var muted = false

    override fun init(context: Context) {
        KLog.i("AliPlayerService", "init")
        handler = Handler(Looper.getMainLooper())
    }

    override fun pause() {
        KLog.i("AliPlayerService", "pause ")
        player?.pause()
        playerView?.onPaused()
        paused = true
        // Pushes one last progress update, then the removal below cancels the repost it scheduled.
        loopPlayProgress()
        handler.removeCallbacksAndMessages(null)
    }

    override fun release() {
        KLog.i("AliPlayerService", "release")
        currentPosition = 0
        // Stops the progress loop before the view and player go away, so no queued tick touches
        // them.
        handler.removeCallbacksAndMessages(null)
        playerView?.onPlayerReleased()
        playerView = null
        player?.release()
        player = null
    }

    override fun seekTo(position: Long) {
        // Without a known duration the percent cannot become a time, so the seek is skipped.
        if ((player?.duration ?: 0) == 0L) {
            KLog.w("AliPlayerService", "seekTo duration=0")
            return
        }
        // Position is a percent, not a time: 25 on a 200000 duration seeks to 50000.
        val percent = position.toFloat() / 100.0f
        val time = percent * (player?.duration ?: 0)
        player?.seekTo(time.toLong())
    }

    override fun setMute(mute: Boolean) {
        muted = mute
        player?.setMute(mute)
        playerView?.onMuteChanged(mute)
    }

    override fun start() {
        KLog.i("AliPlayerService", "start ")
        // After completion or error, start plays from the beginning instead of the end position.
        if (restartOnStart) {
            player?.seekTo(0)
            restartOnStart = false
        }
        player?.start()
        playerView?.onStart()
        // Cover is hidden on every start, including a start triggered by onPrepared.
        playerView?.cover?.visibility = View.GONE
        paused = false
        loopPlayProgress()
    }

    /**
     * Reposts itself every 200 ms until the handler's callbacks are removed; stops on its own
     * while the duration is 0.
     */
    private fun loopPlayProgress() {
        if ((player?.duration ?: 0L) == 0L) {
            KLog.w("AliPlayerService", "loopPlayProgress duration=0")
            return
        }
        playerView?.onProgressChanged2(currentPosition, player?.duration ?: 0)
        // Buffered position as a whole percent: 30000 buffered of 120000 gives 25.
        playerView?.setProgressPercent(((bufferedPosition * 100f) / (player?.duration ?: 0L)).toInt())
        handler.postDelayed({ loopPlayProgress() }, 200)
        KLog.v("AliPlayerService", "loopPlayProgress $currentPosition-${player?.duration ?: 0}")
    }

    private val onCompletionListener = object : IPlayer.OnCompletionListener {
        override fun onCompletion() {
            KLog.d("AliPlayerService", "OnCompletion")
            playerView?.onComplete()
            restartOnStart = true
            // Shows the bar full by reporting the duration as the current position.
            updateProgress()
            handler.removeCallbacksAndMessages(null)
        }
    }

    private val onErrorListener = object : IPlayer.OnErrorListener {
        override fun onError(info: ErrorInfo?) {
            KLog.w("AliPlayerService", "onError $info")
            ToastUtil.showShortToast("播放错误")
            restartOnStart = true
            handler.removeCallbacksAndMessages(null)
            playerView?.onPlayError(mapErrorReason(info))
        }
    }

    private val onPreparedListener = object : IPlayer.OnPreparedListener {
        override fun onPrepared() {
            KLog.d("AliPlayerService", "init OnPrepared")
            restartOnStart = false
            // Autostarts once prepared unless pause was called after open.
            if (!paused) start()
        }
    }

    private val onVideoSizeChangedListener = object : IPlayer.OnVideoSizeChangedListener {
        override fun onVideoSizeChanged(width: Int, height: Int) {
            playerView?.onVideoSizeChanged(width, height)
            KLog.d("AliPlayerService", "VideoSizeChanged $width $height")
        }
    }

    private val onRenderingStartListener = object : IPlayer.OnRenderingStartListener {
        override fun onRenderingStart() {
            KLog.d("AliPlayerService", "RenderingStart")
        }
    }

    private val onInfoListener = object : IPlayer.OnInfoListener {
        override fun onInfo(infoBean: InfoBean) {
            KLog.d(
                "AliPlayerService", "OnInfo ${infoBean.code}" +
                        " ${infoBean.extraMsg} ${infoBean.extraValue}"
            )
            if (infoBean.code == InfoCode.CurrentPosition) {
                currentPosition = infoBean.extraValue
            } else if (infoBean.code == InfoCode.BufferedPosition) {
                bufferedPosition = infoBean.extraValue
            }
        }
    }

    private fun createPlayer(context: Context) {
        // Any earlier player, view and progress loop are released before a new player is made.
        release()
        player = AliPlayerFactory.createAliPlayer(context)
        // Carries the last mute choice over to each new player.
        player?.setMute(muted)
        player?.setOnCompletionListener(onCompletionListener)
        player?.setOnErrorListener(onErrorListener)
        player?.setOnPreparedListener(onPreparedListener)
        player?.setOnVideoSizeChangedListener(onVideoSizeChangedListener)
        player?.setOnRenderingStartListener(onRenderingStartListener)
        player?.setOnInfoListener(onInfoListener)
        player?.setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
            override fun onLoadingBegin() {
                playerView?.setProgressPercent(0)
                KLog.d("AliPlayerService", "onLoadingBegin")
            }

            override fun onLoadingProgress(progress: Int, keybps: Float) {
                playerView?.setProgressPercent(progress)
                KLog.d("AliPlayerService", "onLoadingProgress $progress%% $keybps(kbps)")
            }

            override fun onLoadingEnd() {
                playerView?.setProgressPercent(100)
                KLog.d("AliPlayerService", "onLoadingEnd")
            }

        })
        player?.setOnSeekCompleteListener(object : IPlayer.OnSeekCompleteListener {
            override fun onSeekComplete() {
                KLog.d("AliPlayerService", "SeekComplete ")
                playerView?.onSeekComplete()
            }
        })
        player?.setOnSubtitleDisplayListener(object : IPlayer.OnSubtitleDisplayListener {

            override fun onSubtitleShow(id: Long, data: String) {
            }

            override fun onSubtitleHide(id: Long) {
            }
        })
        player?.setOnTrackChangedListener(object : IPlayer.OnTrackChangedListener {
            override fun onChangedSuccess(trackInfo: TrackInfo) {
            }

            override fun onChangedFail(trackInfo: TrackInfo, errorInfo: ErrorInfo) {
            }
        })
        player?.setOnStateChangedListener(object : IPlayer.OnStateChangedListener {
            override fun onStateChanged(newState: Int) {
                KLog.d("AliPlayerService", "StateChanged $newState")
            }
        })
        player?.setOnSnapShotListener(object : IPlayer.OnSnapShotListener {
            override fun onSnapShot(bmp: Bitmap?, sarWidth: Int, sarHeight: Int) {
                KLog.d("AliPlayerService", "OnSnapShot $sarWidth  $sarHeight")
            }
        })
    }

    override fun attachView(playerView: IPlayerView) {
        // Binds to the surface now if it exists; otherwise waits for surfaceCreated.
        val surface = playerView.surfaceView.holder.surface
        if (surface.isValid) {
            player?.setDisplay(playerView.surfaceView.holder)
        } else {
            playerView.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceChanged(
                    holder: SurfaceHolder,
                    format: Int,
                    width: Int,
                    height: Int
                ) {
                    KLog.i("AliPlayerService", "surfaceChanged $width $height")
                    player?.redraw()
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    KLog.i("AliPlayerService", "surfaceDestroyed")
                }

                override fun surfaceCreated(holder: SurfaceHolder) {
                    KLog.i("AliPlayerService", "surfaceCreated ")
                    player?.setDisplay(holder)
                }
            })
        }
    }

    override fun open(url: String, playerView: IPlayerView) {
        paused = false
        // The view must be a View, since its context creates the player; anything else throws
        // here.
        createPlayer((playerView as View).context)
        player?.setDataSource(UrlSource().also { it.uri = url })
        // Assigned after createPlayer, because its release would clear it to null.
        this.playerView = playerView
        val surface = playerView.surfaceView.holder.surface
        if (surface?.isValid == true) {
            player?.setDisplay(playerView.surfaceView.holder)
            // Prepare runs only once a display is set, immediately or in surfaceCreated.
            player?.prepare()
        } else {
            playerView.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceChanged(
                    holder: SurfaceHolder,
                    format: Int,
                    width: Int,
                    height: Int
                ) {
                    KLog.i("AliPlayerService", "surfaceChanged ")
                    player?.redraw()
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    KLog.i("AliPlayerService", "surfaceDestroyed ")
                }

                override fun surfaceCreated(holder: SurfaceHolder) {
                    KLog.i("AliPlayerService", "surfaceCreated ")
                    player?.setDisplay(holder)
                    player?.prepare()
                }
            })
        }
    }

    private fun updateProgress() {
        // Both arguments are the duration, so the view shows playback at the end.
        playerView?.onProgressChanged2(player?.duration ?: 0, player?.duration ?: 0)
    }

    // -1: network error, -3: any other error
    private fun mapErrorReason(info: ErrorInfo?): PlayErrorReason {
        // A null info also maps to -3.
        return when (info?.code) {
            ErrorCode.ERROR_NETWORK_UNKNOWN, ErrorCode.ERROR_NETWORK_UNSUPPORTED,
            ErrorCode.ERROR_NETWORK_CONNECT_TIMEOUT, ErrorCode.ERROR_NETWORK_RESOLVE,
            ErrorCode.ERROR_NETWORK_COULD_NOT_CONNECT -> PlayErrorReason(-1)
            else -> PlayErrorReason(-3)
        }
    }
}
