/*
 * Shows a fullscreen video surface with its controls and forwards user taps to an
 * OnActionListener, while the player drives the view through the IPlayerView callbacks such as
 * onStart, onPaused, onComplete, onPlayerReleased, onProgressChanged2 and onPlayError. Both
 * directions share the flags isPlaying, pausedState, isReleased, isSeeking, resumeAfterSeek and
 * hasError. Together these decide which of the play and pause buttons and the action bar are
 * visible. One hideControlsTask Runnable, posted on pausedBtn, hides the controls 3000 ms later,
 * and each path that posts it removes the pending one first. Dragging the seek bar pauses playback
 * and resumes it afterwards, and a change in video size reports a landscape or portrait
 * orientation.
 */
package com.cymerio.seeding.ui.player

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.cymerio.framework.commonutil.util.network.NetworkUtil
import com.cymerio.framework.log.KLog
import com.cymerio.player.IPlayerView
import com.cymerio.player.PlayErrorReason
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.time.formatDuration
import com.cymerio.widget.toast.toast

class FullscreenPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle), IPlayerView {

    override val cover: View
        get() = coverImg

    override val surfaceView: SurfaceView
        get() = videoSurface

    private var actionListener: OnActionListener? = null

    /**
     * True from onPlayerReleased until the next onStart; the play button passes it as the argument
     * of onPlayStateChanged.
     */
    private var isReleased: Boolean = false
    private lateinit var videoSurface: SurfaceView
    private lateinit var coverImg: ImageView
    /**
     * onStart sets this after its first call whatever the network type, so its own mobile-data
     * toast can only appear on that first start.
     */
    private var mobileDataWarned: Boolean = false
    private var isPlaying: Boolean = false

    private lateinit var pausedBtn: View
    private lateinit var playBtn: View
    /**
     * Set when a drag begins during playback; only onStart clears it.
     */
    private var resumeAfterSeek: Boolean = false
    /**
     * While true, onProgressChanged2 leaves the bar alone so player reports do not fight the
     * user's thumb.
     */
    private var isSeeking: Boolean = false
    private var hasError: Boolean = false
    private lateinit var actionLayout: View
    private lateinit var seekBar: SeekBar
    private lateinit var currentTimeText: TextView
    private lateinit var durationText: TextView

    private lateinit var downloadBtn: View
    private lateinit var muteBtn: ImageView
    private lateinit var backBtn: View
    private lateinit var fullscreenBtn: ImageView
    /**
     * Starts true and is true again after onComplete or onPlayerReleased; onStart and onPaused
     * both set it false. With isPlaying false, a false value keeps the controls on screen with no
     * hide timer.
     */
    private var pausedState: Boolean = true

    private var surfaceWidth: Int = 0
    private var surfaceHeight: Int = 0

    /**
     * For example, 1920 by 1080 gives landscape, while a square or taller video gives portrait.
     */
    val orientation: Int
        get() = if (surfaceWidth > surfaceHeight) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    init {
        // The layout is attached to this view, so the findViewById calls below resolve its
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_fullscreen_material_viedo, this, true)
        videoSurface = findViewById(R.id.videoSurface)
        coverImg = findViewById(R.id.coverImg)
        pausedBtn = findViewById(R.id.pausedBtn)
        pausedBtn.setOnClickListener {
            actionListener?.onPause2()
        }
        playBtn = findViewById(R.id.playBtn)
        playBtn.setOnClickListener {
            actionListener?.onPlayStateChanged(isReleased)
        }
        actionLayout = findViewById(R.id.actionLayout)
        seekBar = findViewById(R.id.seekBar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress is on the scale that onProgressChanged2 writes, a percentage of
                    // duration, so the listener receives a percent rather than a time.
                    actionListener?.onSeekTo(progress.toLong())
                    isSeeking = true
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Playback pauses only if it was running, and the flag records that it should
                // resume when the drag ends.
                if (isPlaying) {
                    resumeAfterSeek = true
                    actionListener?.onPause2()
                }
                showControls()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (resumeAfterSeek) {
                    actionListener?.onPlayStateChanged(false)
                }
            }
        })
        currentTimeText = findViewById(R.id.currentTv)
        durationText = findViewById(R.id.durationTv)
        downloadBtn = findViewById(R.id.downloadBtn)
        downloadBtn.setOnClickListener {
            showControls()
            actionListener?.onDownload()
        }
        muteBtn = findViewById(R.id.muteImg)
        muteBtn.setOnClickListener {
            showControls()
            actionListener?.onMuteChanged(!it.isSelected)
        }
        backBtn = findViewById(R.id.backBtn)
        backBtn.setOnClickListener {
            actionListener?.onBack()
        }
        fullscreenBtn = findViewById(R.id.fullscreenBtn)
        // The fullscreen button leaves through onBack, the same as the back button.
        fullscreenBtn.setOnClickListener {
            actionListener?.onBack()
        }
        setBackgroundColor(Color.BLACK)
        // A tap anywhere on the player that no child consumes shows or hides the controls.
        this.setOnClickListener {
            toggleControls()
        }
    }

    /**
     * Because pausedState is true here, the hide task later hides the action bar but keeps the
     * play button visible so playback can be restarted.
     */
    override fun onComplete() {
        pausedBtn.removeCallbacks(hideControlsTask)
        pausedBtn.postDelayed(hideControlsTask, 3000)
        pausedBtn.visibility = View.GONE
        playBtn.visibility = View.VISIBLE
        actionLayout.visibility = View.VISIBLE
        isPlaying = false
        pausedState = true
    }

    override fun onSeekComplete() {
        KLog.i(TAG, "onSeekComplete")
        isSeeking = false
    }

    override fun onStart() {
        KLog.i(TAG, "onStart")
        pausedBtn.removeCallbacks(hideControlsTask)
        pausedBtn.postDelayed(hideControlsTask, 3000)
        pausedBtn.visibility = View.GONE
        playBtn.visibility = View.GONE
        isReleased = false
        isPlaying = true
        pausedState = false
        resumeAfterSeek = false
        actionListener?.onPlay()
        // Reapplies the current buffered value so the loading bar matches the new playing state.
        setProgressPercent(findViewById<SeekBar>(R.id.seekBar).secondaryProgress)
        if (!mobileDataWarned && NetworkUtil.getNetworkType() == NetworkUtil.TYPE_MOBILE) {
            context.toast(R.string.play_with_mobile_data)
        }
        mobileDataWarned = true
    }

    fun setActionListener(listener: OnActionListener) {
        this.actionListener = listener
    }

    fun warnMobileData() {
        if (isPlaying) {
            context.toast(R.string.play_with_mobile_data)
            mobileDataWarned = true
        }
    }

    fun showControls() {
        // Once lockControls has run, nothing in this view unlocks it.
        if (controlsLocked) {
            return
        }
        if (actionLayout.visibility == View.VISIBLE) {
            // After onPaused, both flags are false, so visible controls stay put and no hide timer
            // is restarted.
            if (!pausedState && !isPlaying) {
                return
            }
            // When the controls are already visible, the three-second hide countdown only
            // restarts.
            pausedBtn.removeCallbacks(hideControlsTask)
            pausedBtn.postDelayed(hideControlsTask, 3000)
        } else {
            pausedBtn.visibility = View.VISIBLE
            if (isPlaying) {
                pausedBtn.visibility = View.VISIBLE
                playBtn.visibility = View.GONE
            } else {
                playBtn.visibility = View.VISIBLE
                pausedBtn.visibility = View.GONE
            }
            actionLayout.visibility = View.VISIBLE
            pausedBtn.removeCallbacks(hideControlsTask)
            if (pausedState || isPlaying) {
                pausedBtn.postDelayed(hideControlsTask, 3000)
            }
        }
    }

    /**
     * Runs only when a resume is pending or an error occurred; it passes hasError as the playing
     * argument and then clears the error and seeking flags, leaving resumeAfterSeek set.
     */
    fun onSeekFinished() {
        if (resumeAfterSeek || hasError) {
            actionListener?.onPlayStateChanged(hasError)
            hasError = false
            isSeeking = false
        }
    }

    private var controlsLocked: Boolean = false

    fun lockControls() {
        // Hides the action bar and back button permanently, because controlsLocked blocks
        // showControls and toggleControls from then on.
        findViewById<LinearLayout>(R.id.actionLayout).visibility = View.GONE
        findViewById<ImageView>(R.id.backBtn).visibility = View.GONE
        controlsLocked = true
    }

    fun toggleControls() {
        if (controlsLocked) {
            return
        }
        if (actionLayout.visibility == View.VISIBLE) {
            if (!pausedState && !isPlaying) {
                return
            }
            pausedBtn.visibility = View.GONE
            playBtn.visibility = View.GONE
            actionLayout.visibility = View.GONE
            // The controls were hidden by hand, so the pending hide task is dropped.
            pausedBtn.removeCallbacks(hideControlsTask)
        } else {
            pausedBtn.visibility = View.VISIBLE
            if (isPlaying) {
                pausedBtn.visibility = View.VISIBLE
                playBtn.visibility = View.GONE
            } else {
                playBtn.visibility = View.VISIBLE
                pausedBtn.visibility = View.GONE
            }
            actionLayout.visibility = View.VISIBLE
            pausedBtn.removeCallbacks(hideControlsTask)
            if (pausedState || isPlaying) {
                pausedBtn.postDelayed(hideControlsTask, 3000)
            }
        }
    }

    /**
     * secondaryProgress shows the buffered percent. The loading bar appears when the buffer is
     * under 100 and not ahead of playback, or when it is 0. With progress at 40, a buffer of 35
     * shows it, while 60 or 100 hides it.
     */
    override fun setProgressPercent(percent: Int) {
        findViewById<SeekBar>(R.id.seekBar).secondaryProgress = percent
        if (hasError) {
            findViewById<ProgressBar>(R.id.loadingBar).visibility = View.GONE
        } else {
            findViewById<ProgressBar>(R.id.loadingBar).visibility = if (percent < 100 && percent <= findViewById<SeekBar>(R.id.seekBar).progress || percent == 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * No hide task is posted here, so the paused controls stay until the user toggles them.
     */
    override fun onPaused() {
        KLog.i(TAG, "onPaused")
        pausedBtn.removeCallbacks(hideControlsTask)
        pausedBtn.visibility = View.GONE
        playBtn.visibility = View.VISIBLE
        isPlaying = false
        pausedState = false
    }

    override fun onProgressChanged2(current: Long, duration: Long) {
        currentTimeText.text = formatDuration(current)
        durationText.text = formatDuration(duration)
        // For example, 30000 of 120000 gives 25. With a duration of 0, the float division yields
        // NaN or infinity, which toInt turns into 0 or Int.MAX_VALUE.
        val progress = (current * 100.0f / duration).toInt()
        // Seeking ends when a report reaches 100, or lands more than 3 points past the bar; for
        // example, a bar at 50 and a report of 54.
        if (isSeeking) {
            KLog.i(TAG, "isSeeking onProgress $progress")
            if (progress == 100) {
                isSeeking = false
                findViewById<SeekBar>(R.id.seekBar).progress = progress
            } else if (progress > findViewById<SeekBar>(R.id.seekBar).progress + 3) {
                isSeeking = false
            }
        } else {
            findViewById<SeekBar>(R.id.seekBar).progress = progress
        }
    }

    /**
     * The selected state mirrors mute, and the mute button click sends its inverse to the
     * listener.
     */
    override fun onMuteChanged(muted: Boolean) {
        muteBtn.isSelected = muted
    }

    /**
     * Restores the cover and idle controls without posting a hide timer, so they stay visible
     * until the next onStart.
     */
    override fun onPlayerReleased() {
        KLog.i(TAG, "onRelease")
        isReleased = true
        isPlaying = false
        pausedState = true
        findViewById<ImageView>(R.id.coverImg).visibility = View.VISIBLE
        pausedBtn.removeCallbacks(hideControlsTask)
        pausedBtn.visibility = View.GONE
        playBtn.visibility = View.VISIBLE
        actionLayout.visibility = View.VISIBLE
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        surfaceWidth = width
        surfaceHeight = height
        KLog.i(TAG, "onSurfaceChange $width $height")
        // Zero sizes are ignored, so an orientation is only reported once real video dimensions
        // are known.
        if (surfaceHeight != 0 && surfaceWidth != 0) {
            actionListener?.onOrientationChanged(orientation)
        }
    }

    /**
     * Property initializers run in declaration order after the earlier init block, which touches
     * this only inside listeners that fire after construction.
     */
    private val hideControlsTask = Runnable {
        pausedBtn.visibility = View.GONE
        // In the initial, completed or released state, the play button is kept so the user can
        // start again.
        if (!pausedState) {
            playBtn.visibility = View.GONE
        }
        actionLayout.visibility = View.GONE
    }

    override fun onPlayError(reason: PlayErrorReason) {
        // hasError keeps later setProgressPercent calls from showing the loading bar and makes
        // onSeekFinished pass true.
        hasError = true
        isSeeking = false
        findViewById<ProgressBar>(R.id.loadingBar).visibility = View.GONE
        actionListener?.onPause2()
        // Without a network no toast is shown; code -1 gets the network-error message and any
        // other code gets the generic one.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return
        }
        if (reason.code == -1) {
            context.toast(R.string.play_with_network_error)
        } else {
            context.toast(R.string.play_with_error)
        }
    }

    companion object {
        private const val TAG = "FullscreenPlayerView"
    }

}
