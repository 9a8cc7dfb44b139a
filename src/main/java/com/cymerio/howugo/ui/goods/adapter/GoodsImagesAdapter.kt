/*
 * Drives a ViewPager of full-size images and, when a video URL is set, a first page that holds a
 * player view over a cover image. setImages fills the page list, and instantiateItem builds the
 * pages and hands the player view to the player service. bindViewPager ties page changes to
 * pausing and resuming, so it must be called before page changes affect playback. The pager
 * callbacks, the player view's action callbacks and outside callers all share the player view, the
 * current page and the playable and pausedByPager flags.
 */
package com.cymerio.howugo.ui.goods.adapter

import android.content.Context
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.CommonPref
import com.cymerio.goods.R
import com.cymerio.howugo.ui.goods.widget.GoodsTopPlayerView
import com.cymerio.howugo.ui.goods.widget.OnActionListener
import com.cymerio.player.IPlayerService

class GoodsImagesAdapter : PagerAdapter() {
    private val images = mutableListOf<String>()
    private var videoUrl: String? = null
    private var listener: OnGoodsImagesListener? = null
    private var container: ViewGroup? = null
    private var playerView: GoodsTopPlayerView? = null
    /**
     * This is the page last reported by onPageSelected. It starts at 0, so the first build of page
     * 0 opens the video at once.
     */
    private var currentPosition = 0
    private var playable: Boolean
    private var player: IPlayerService? = null
    private var fullscreen = false
    /**
     * Set by a pause that comes from the player view's own pause action. While it is set, resumes
     * with byAction false do not restart the player.
     */
    private var pausedByPager = false

    init {
        // The player service is looked up by route. Debug builds whose stored abi contains x86 use
        // the mediaplayer route, and every other case uses the aliplayer route. The cast allows
        // null, so every later call goes through player?.
        player = if (RuntimeInfo.debug) {
            val abi = CommonPref.instance().getString("abi")
            if (abi.contains("x86")) {
                ARouter.getInstance().build("/player/mediaplayer").navigation() as IPlayerService?
            } else {
                ARouter.getInstance().build("/player/aliplayer").navigation() as IPlayerService?
            }
        } else {
            ARouter.getInstance().build("/player/aliplayer").navigation() as IPlayerService?
        }
        playable = true
    }

    fun setListener(listener: OnGoodsImagesListener) {
        this.listener = listener
    }

    override fun getCount(): Int {
        return images.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Page 0 becomes the player page only when a video URL is set. The single player view is
        // kept across rebuilds until destroyItem drops it.
        if (position == 0 && !videoUrl.isNullOrEmpty()) {
            if (playerView == null) {
                playerView =  createPlayerView(container.context)
            }
            val playerView = playerView!!
            playerView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            container.addView(playerView)
            this.container = container
            Glide.with(container)
                    .load(images[position])
                    .centerCrop()
                    .placeholder(R.drawable.pic_defaultgraph2)
                    .error(R.drawable.pic_defaultgraph2)
                    .into(playerView.cover as ImageView)
            // The video is opened only when page 0 is the selected page. Otherwise the view is
            // just attached, so playback can start later on selection.
            if (currentPosition == position) {
                player?.open(videoUrl!!, playerView)
            } else {
                player?.attachView(playerView)
            }
            return playerView
        } else {
            val img = ImageView(container.context)
            img.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            container.addView(img)
            Glide.with(img)
                    .load(images[position])
                    .centerCrop()
                    .placeholder(R.drawable.pic_defaultgraph2)
                    .error(R.drawable.pic_defaultgraph2)
                    .into(img)
            img.setOnClickListener {
                // Skip the leading entry that serves as the video cover
                val data = if (!videoUrl.isNullOrBlank() && images.isNotEmpty()) {
                    images.subList(1, images.size)
                } else images
                // With a video and images [cover, a, b], tapping page 2 reports index 1 in [a, b].
                val index = if (data !== images) position - 1 else position
                listener?.onGoodsImageClick(index, data)
            }
            KLog.i("GoodsImagesAdapter", "instantiateItem $img")
            return img
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        // Clears the player view when page 0 is destroyed; pausePlayback and seekTo then do
        // nothing until page 0 is rebuilt.
        if (position == 0) {
            playerView = null
        }
        container.removeView(view as View)
        KLog.i("GoodsImagesAdapter", "destroyItem $view")
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    fun setPlayable(playable: Boolean) {
        // Acts only on a real change. Turning it off pauses; turning it on resumes, but not past a
        // pause recorded in pausedByPager.
        if (this.playable != playable) {
            this.playable = playable
            if (playable) {
                resumePlayback(false)
            } else {
                pausePlayback(false)
            }
        }
    }

    fun createPlayerView(context: Context) : GoodsTopPlayerView {
        val playerView = GoodsTopPlayerView(context)
        // The service and the view both start muted, so their mute states match.
        player?.setMute(true)
        playerView.setMute(true)
        playerView.setActionListener(object : OnActionListener {
            override fun onPlayToggle(play: Boolean) {
                // play true reopens the URL on the view. play false goes through
                // resumePlayback(true), which starts playback and clears pausedByPager.
                if (play) {
                    player?.open(videoUrl!!, this@GoodsImagesAdapter.playerView!!)
                } else {
                    resumePlayback(true)
                }
            }

            override fun onMuteChange(mute: Boolean) {
                player?.setMute(mute)
            }

            override fun onPause() {
                pausePlayback(true)
            }

            override fun onSeek(position: Long) {
                seekTo(position)
            }

            override fun onStart() {
                listener?.onPlayStateChanged(true)
            }

            override fun onDownload() {
                videoUrl?.takeIf { it.isNotBlank() }?.let { listener?.onPlayVideo(it) }
            }

            override fun onFullscreenToggle(fullscreenOn: Boolean) {
                if (fullscreenOn) {
                    // Entering full screen reports the view's own orientation; leaving it asks for
                    // portrait.
                    listener?.onOrientationChanged(playerView.getOrientation())
                } else {
                    listener?.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                }
                // handleBackPressed leaves full screen while this flag is set.
                fullscreen = fullscreenOn
            }
        })
        return playerView
    }

    fun bindViewPager(viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val playerView = playerView
                // Without a player view (no video, or page 0 destroyed), only a not-playing state
                // is reported and currentPosition stays unchanged.
                if (playerView != null) {
                    if (position == 0) {
                        resumePlayback(false)
                        // Playing is reported as the cover being hidden.
                        listener?.onPlayStateChanged(playerView.cover.visibility != View.VISIBLE)
                    } else {
                        pausePlayback(false)
                        listener?.onPlayStateChanged(false)
                    }
                    currentPosition = position
                } else {
                    listener?.onPlayStateChanged(false)
                }
            }
        })
    }

    fun releasePlayer() {
        // Release happens only when a video URL is set, so image-only pagers leave the service
        // alone.
        if (!videoUrl.isNullOrBlank()) {
            player?.release()
        }
    }

    fun releasePlayerView() {
        playerView?.finishSeek()
    }

    fun pausePlayback(byPager: Boolean = false) {
        // Every playback call below does nothing while playerView is null.
        if (playerView != null) {
            if (byPager) {
                pausedByPager = true
            }
            player?.pause()
        }
    }

    fun pausePlayer() {
        // Unlike pausePlayback, this never touches pausedByPager.
        if (playerView != null) {
            player?.pause()
        }
    }

    fun resumePlayback(byAction: Boolean = false) {
        // Nothing resumes while setPlayable(false) is in force.
        if (!playable) {
            return
        }
        val playerView = playerView
        if (playerView != null) {
            playerView.prepareStart()
            // A user action always starts playback and clears the recorded pause. Any other caller
            // starts only if no such pause is recorded.
            if (byAction) {
                player?.start()
                pausedByPager = false
            } else if (!pausedByPager) {
                player?.start()
            }
        }
    }

    fun getPlayerService() = player

    fun seekTo(progress: Long) {
        if (playerView != null) {
            player?.seekTo(progress)
        }
    }

    fun setImages(data: List<String>, videoUrl: String) {
        this.videoUrl = videoUrl
        images.clear()
        images.addAll(data)
        // With a video, data [a, b, c] becomes [c, a, b, c]: four pages, with page 0 as the
        // player.
        if (!videoUrl.isNullOrBlank() && data.isNotEmpty()) {
            // The first page shows the video; an image is repeated there as its cover
            images.add(0, data.last())
        }
        notifyDataSetChanged()
    }

    fun resetPlayerView() {
        playerView?.warnMobileData()
    }

    fun handleBackPressed(): Boolean {
        // Returns true when it consumed the back press by asking the view to leave full screen.
        return if (fullscreen) {
            playerView?.clickBack()
            true
        } else false
    }
}
