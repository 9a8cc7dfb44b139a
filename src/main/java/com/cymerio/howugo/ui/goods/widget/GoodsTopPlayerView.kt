/*
 * Player callbacks from IPlayerView (onStart, onPaused, onComplete, onPlayError, onPlayerReleased)
 * set the playing and opened flags, the cover and the labels. Taps on the controls only report to
 * the OnActionListener and wait for those callbacks. Mute and fullscreen are different: they flip
 * local state first and then report it. While the thumb is dragged, seeking blocks progress
 * updates until onSeekComplete calls finishSeek.
 */
package com.cymerio.howugo.ui.goods.widget

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.cymerio.goods.R
import com.cymerio.player.IPlayerView
import com.cymerio.player.PlayErrorReason

/**
 * The video page of the goods pager: the surface, the cover shown until playback starts, and the
 * play, mute, download, fullscreen and seek controls, which report to the OnActionListener.
 */
class GoodsTopPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IPlayerView {

    override val surfaceView: SurfaceView
    override val cover: ImageView
    private val playBtn: TextView
    private val muteBtn: TextView
    private val fullscreenBtn: TextView
    private val seekBar: SeekBar
    private val tipTv: TextView
    /**
     * Null until setActionListener. Taps before then still change the local flags but report
     * nothing.
     */
    private var listener: OnActionListener? = null
    /**
     * True from the first play tap, or from onStart, until release, completion or an error. It
     * decides whether the next tap opens the stream or resumes it.
     */
    private var opened = false
    private var playing = false
    private var muted = false
    private var fullscreen = false
    /**
     * Set when the thumb is first touched and cleared only by finishSeek. Until then,
     * onProgressChanged2 leaves the bar where the user put it.
     */
    private var seeking = false
    /**
     * Both stay 0 until onVideoSizeChanged. With 0 and 0, getOrientation returns portrait.
     */
    private var videoWidth = 0
    private var videoHeight = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_goods_top_player, this, true)
        surfaceView = findViewById(R.id.playerSurface)
        cover = findViewById(R.id.playerCover)
        playBtn = findViewById(R.id.playerPlayBtn)
        muteBtn = findViewById(R.id.playerMuteBtn)
        fullscreenBtn = findViewById(R.id.playerFullscreenBtn)
        seekBar = findViewById(R.id.playerSeekBar)
        tipTv = findViewById(R.id.playerTipTv)
        // Playing sends onPause. Paused after opening sends onPlayToggle(false). Otherwise the tap
        // opens the stream with onPlayToggle(true). The label changes only when onStart or
        // onPaused arrives.
        playBtn.setOnClickListener {
            when {
                playing -> listener?.onPause()
                opened -> listener?.onPlayToggle(false)
                else -> {
                    opened = true
                    listener?.onPlayToggle(true)
                }
            }
        }
        muteBtn.setOnClickListener {
            // The state flips before reporting, so the listener gets the new value: muted false
            // becomes true, and true is passed on.
            setMute(!muted)
            listener?.onMuteChange(muted)
        }
        findViewById<View>(R.id.playerDownloadBtn).setOnClickListener { listener?.onDownload() }
        fullscreenBtn.setOnClickListener { toggleFullscreen() }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(bar: SeekBar) {
                seeking = true
            }

            // seeking stays true here. The player's onSeekComplete ends it.
            override fun onStopTrackingTouch(bar: SeekBar) {
                listener?.onSeek(bar.progress.toLong())
            }
        })
    }

    fun setActionListener(listener: OnActionListener) {
        this.listener = listener
    }

    fun setMute(mute: Boolean) {
        muted = mute
        // The label names the action a tap will take, so a muted player shows unmute.
        muteBtn.setText(if (mute) R.string.player_unmute else R.string.player_mute)
    }

    /**
     * Readies the view for playback: the tip goes away and the controls show the playing state.
     */
    fun prepareStart() {
        tipTv.visibility = View.GONE
    }

    fun finishSeek() {
        seeking = false
    }

    /**
     * Shown when the network changes, since playing on mobile data costs the user.
     */
    fun warnMobileData() {
        tipTv.setText(R.string.player_mobile_data)
        tipTv.visibility = View.VISIBLE
    }

    /**
     * Back while full screen leaves full screen.
     */
    fun clickBack() {
        if (fullscreen) toggleFullscreen()
    }

    /**
     * The orientation that shows the video best: landscape for a wide video.
     */
    fun getOrientation(): Int =
        if (videoWidth > videoHeight) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    private fun toggleFullscreen() {
        // Flipped locally and reported, so the owner is told the state the view now shows.
        fullscreen = !fullscreen
        fullscreenBtn.setText(if (fullscreen) R.string.player_exit_fullscreen else R.string.player_fullscreen)
        listener?.onFullscreenToggle(fullscreen)
    }

    override fun onPlayerReleased() {
        // Clearing opened means the next play tap reopens the stream with onPlayToggle(true).
        playing = false
        opened = false
        cover.visibility = View.VISIBLE
        playBtn.setText(R.string.player_play)
    }

    override fun onPaused() {
        playing = false
        playBtn.setText(R.string.player_play)
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
    }

    override fun onComplete() {
        playing = false
        opened = false
        // Puts the bar at its end, since the last progress update may have stopped short of 100.
        seekBar.progress = 100
        playBtn.setText(R.string.player_play)
    }

    override fun onPlayError(reason: PlayErrorReason) {
        // Same reset as a release, plus the error tip, which stays until prepareStart hides it.
        playing = false
        opened = false
        cover.visibility = View.VISIBLE
        tipTv.setText(R.string.player_error)
        tipTv.visibility = View.VISIBLE
        playBtn.setText(R.string.player_play)
    }

    override fun onProgressChanged2(currentPosition: Long, duration: Long) {
        if (!seeking && duration > 0) {
            // Multiplying as Long before dividing keeps the percent exact without Int overflow:
            // 30000 of 120000 ms gives 30000*100/120000 = 25. A zero duration is skipped to avoid
            // dividing by zero.
            seekBar.progress = (currentPosition * 100 / duration).toInt()
        }
    }

    override fun onSeekComplete() {
        finishSeek()
    }

    override fun onMuteChanged(mute: Boolean) {
        setMute(mute)
    }

    /**
     * The secondary progress uses the same 0 to 100 scale as the main progress.
     */
    override fun setProgressPercent(percent: Int) {
        seekBar.secondaryProgress = percent
    }

    override fun onStart() {
        playing = true
        opened = true
        cover.visibility = View.GONE
        playBtn.setText(R.string.player_pause)
        // The owner hears about the start only after the view has switched to the playing state.
        listener?.onStart()
    }
}
