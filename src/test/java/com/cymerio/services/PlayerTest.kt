/*
 * Drives the two player services found by ARouter path through a recording view and checks the
 * callbacks they send. RecordingView is the IPlayerView the service reports to, and it stores a
 * string for each start, pause, completion, error and release so the tests can compare their
 * order. CreatedSurfaceView hands out a surface that already exists, as one on screen would. The
 * AliPlayer test steers the player the factory created last. The MediaPlayer test relies on
 * Robolectric's ShadowMediaPlayer and moves the main looper's clock forward to reach the end of
 * the clip.
 */
package com.cymerio.services

import com.cymerio.auth.waitUntil
import android.content.Context
import android.os.Looper
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.cymerio.player.IPlayerService
import com.cymerio.player.IPlayerView
import com.cymerio.player.PlayErrorReason
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    /** The screen's part: a view that records what the player service tells it. */
    class RecordingView(context: Context) : FrameLayout(context), IPlayerView {
        /**
         * Holds the events in arrival order; callbacks with empty bodies add nothing, so only
         * these five kinds ever appear.
         */
        val events = mutableListOf<String>()
        override val cover: View = View(context)
        override val surfaceView = CreatedSurfaceView(context)
        override fun onPlayerReleased() { events += "released" }
        override fun onPaused() { events += "paused" }
        override fun onVideoSizeChanged(width: Int, height: Int) {}
        override fun onComplete() { events += "complete" }
        /**
         * Errors are recorded together with their code, so a test can tell the reasons apart.
         */
        override fun onPlayError(reason: PlayErrorReason) { events += "error ${reason.code}" }
        override fun onProgressChanged2(currentPosition: Long, duration: Long) {}
        override fun onSeekComplete() {}
        override fun onMuteChanged(mute: Boolean) {}
        override fun setProgressPercent(percent: Int) {}
        override fun onStart() { events += "start" }
    }

    /** A surface view whose surface has been created, as on screen. */
    class CreatedSurfaceView(context: Context) : SurfaceView(context) {
        /**
         * Created once per view, so every holder returned below gives the same surface.
         */
        private val created = Surface(SurfaceTexture(0))
        override fun getHolder(): SurfaceHolder {
            val fake = shadowOf(this).fakeSurfaceHolder
            // Delegates everything to Robolectric's fake holder except getSurface, which returns
            // the created surface instead.
            return object : SurfaceHolder by fake {
                override fun getSurface(): Surface = created
            }
        }
    }

    /**
     * Looks the service up by its route; a route with no service behind it would fail at this
     * cast.
     */
    private fun player(path: String) = ARouter.getInstance().build(path).navigation() as IPlayerService

    @Test
    fun aliPlayerPreparesStartsPausesAndCompletes() {
        val view = RecordingView(RuntimeEnvironment.getApplication())
        val service = player("/player/aliplayer")
        service.open("https://video.example/v.mp4", view)
        val ali = AliPlayerFactory.getLastCreatedPlayer()
        ali.setMediaDuration(10_000)
        waitUntil(20_000) { "start" in view.events }
        assertEquals(AliPlayer.STATE_STARTED, ali.state)
        // Once playback has started, the cover over the video must be hidden.
        assertEquals(View.GONE, view.cover.visibility)

        service.pause()
        assertEquals(AliPlayer.STATE_PAUSED, ali.state)
        service.start()
        ali.deliverCompletion()
        waitUntil(20_000) { "complete" in view.events }
        // start is recorded twice: once after preparing and once for the resume after the pause.
        assertEquals(listOf("start", "paused", "start", "complete"), view.events)
    }

    @Test
    fun mediaPlayerStartsWhenPreparedSeeksAndCompletesAtTheEnd() {
        val url = "https://video.example/m.mp4"
        // Registers the url with ShadowMediaPlayer as 3,000 ms long, with 100 ms needed to
        // prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(3_000, 100))
        val view = RecordingView(RuntimeEnvironment.getApplication())
        val service = player("/player/mediaplayer")
        service.open(url, view)
        // 200 ms of main-looper time covers the 100 ms preparation, after which the service must
        // already have started playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // Only start is expected so far, because no playback time has passed that could complete
        // the clip.
        assertEquals(listOf("start"), view.events)
        // Halfway through, 1.5 s of the 3 s are left.
        service.seekTo(50)
        // 1,400 ms falls just short of the 1,500 ms that are left, so the clip has not completed
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_400))
        assertEquals(listOf("start"), view.events)
        // The next 200 ms carry the clock past the end, which must produce exactly one complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf("start", "complete"), view.events)
    }
}
