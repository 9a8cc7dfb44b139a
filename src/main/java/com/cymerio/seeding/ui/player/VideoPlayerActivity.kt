/*
 * Plays the video at an ARouter-injected videoUrl inside playerView and can download it. The
 * feature bitmask decides which controls, action bar and delete button are shown. initData picks
 * an IPlayerService, which the lifecycle callbacks open, pause and release, and playerView's
 * OnActionListener callbacks forward user actions to it. Downloads go through
 * DownloadVideoViewModel, whose LiveData drives a reusable progress dialog and a share dialog.
 * afterCreate reads videoUrl and feature, so the injection in initData has to run first.
 */
package com.cymerio.seeding.ui.player

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.widget.dialog.AlertDialog
import com.cymerio.widget.dialog.OnClickListener
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.CommonPref
import com.cymerio.player.IPlayerService
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.dialog.ShareMaterialDialogFragment
import com.cymerio.seeding.ui.player.viewmodel.DownloadVideoViewModel
import com.cymerio.ui.dialog.OnCloseDialogListener
import com.cymerio.ui.dialog.ProgressTextDialog
import com.cymerio.widget.toast.toast
import kotlinx.android.synthetic.main.activity_video_player.*

@Route(path = "/seeding/player")
class VideoPlayerActivity : BaseActivity(), OnActionListener {

    // Blank means nothing to play, and afterCreate then finishes the activity.
    @Autowired(name = "videoUrl")
    @JvmField
    var videoUrl: String = String.empty()

    // Stays null if navigation returns nothing, so every call on it is null-safe.
    private var playerService: IPlayerService? = null

    companion object

    // The default 14 is 0x0e, so controls are on while the delete button (0x10) and action bar
    // (0x30) stay hidden.
    @Autowired(name = "feature")
    @JvmField
    var feature = 14

    private lateinit var mDownloadViewModel: DownloadVideoViewModel

    private fun initViewModel() {
        mDownloadViewModel = ViewModelProviders.of(this).get(DownloadVideoViewModel::class.java)
        // A null progress closes the dialog. At 100 the dialog closes 200 ms later, so the full
        // bar is visible briefly first.
        mDownloadViewModel.progressData.observe(this, Observer<Int?> {
            if (it != null) {
                showDownloadProgress(it)
                if (it == 100) {
                    playerView.postDelayed({ dismissProgressDialog() }, 200)
                }
            } else {
                dismissProgressDialog()
            }
        })
        // Only an explicit true opens the video share dialog; false and null are ignored.
        mDownloadViewModel.downloadingData.observe(this, Observer<Boolean?> {
            if (it == true) {
                ShareMaterialDialogFragment.newVideoInstance(true)
                    .show(supportFragmentManager, "share")
            }
        })
    }

    override fun afterCreate() {
        super.afterCreate()
        playerView.setActionListener(this)
        if (videoUrl.isBlank()) {
            toast("视频地址为空")
            finish()
        }
        actionbar.visibility = if (isActionBarEnabled()) View.VISIBLE else View.GONE
        rtDelBtn.visibility = if (isDeleteEnabled()) View.VISIBLE else View.GONE
        // The button labelled as confirm finishes with RESULT_OK so the caller can remove the
        // video; the other button only closes the dialog.
        rtDelBtn.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.material_delete_video_msg)
            builder.setNegativeButton(R.string.seeding_delete_pic_ok, object : OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
            builder.setPositiveButton(R.string.seeding_delete_pic_cancel, null)
            builder.show()
        }
        (actionBack.setOnClickListener {
            finish()
        })
        // With none of the control bits set, the video still plays but playerView ignores user
        // controls.
        if (!isControlsEnabled()) {
            playerView.lockControls()
        }
        initViewModel()
    }

    // Feature bits 0x02, 0x04 and 0x08 enable the player controls
    private fun isControlsEnabled(): Boolean {
        return (feature.and(0x0e) != 0)
    }

    // Feature bit 0x10 shows the delete button in the top right corner
    private fun isDeleteEnabled(): Boolean {
        return (feature.and(0x10) != 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_player
    }

    override fun getDefaultBarFlags(): Int {
        // Evaluates to 0xC0 (128 or 64), combining two bar flags defined by BaseActivity.
        return 0x01.shl(7).or(0x01.shl(6))
    }

    // Also closes the download dialog, which is kept rather than cleared, so later progress reuses
    // the same instance.
    override fun dismissProgressDialog() {
        super.dismissProgressDialog()
        progressDialog8?.dismiss()
    }

    // Created lazily on the first progress update and reused for the life of the activity.
    private var progressDialog8: ProgressTextDialog? = null

    private fun showDownloadProgress(progress: Int) {
        if (null == progressDialog8) {
            progressDialog8 = ProgressTextDialog(this)
            progressDialog8?.run {
                setMessage(R.string.downloading_video)
                setCloseListener(object : OnCloseDialogListener {
                    override fun onClose() {
                        // downloadUrl is set only in onDownload, so closing the dialog before any
                        // download started cancels nothing.
                        downloadUrl?.let {
                            mDownloadViewModel.cancelDownload(it)
                        }
                    }
                })
            }
        }
        progressDialog8?.setProgress(progress)
        progressDialog8?.show()
    }


    override fun initData() {
        super.initData()
        ARouter.getInstance().inject(this)

        // The x86 debug builds fall back to the system media player
        playerService = if (RuntimeInfo.debug && CommonPref.instance().getString("abi").contains("x86")) {
            ARouter.getInstance().build("/player/mediaplayer").navigation() as IPlayerService?
        } else {
            ARouter.getInstance().build("/player/aliplayer").navigation() as IPlayerService?
        }
    }


    // Feature bits 0x10 and 0x20 show the top action bar
    private fun isActionBarEnabled(): Boolean {
        return (feature.and(0x30) != 0)
    }

    // Records the URL after starting the download so the progress dialog's close action can cancel
    // this same download.
    override fun onDownload() {
        mDownloadViewModel.downloadVideo(this, videoUrl)
        downloadUrl = videoUrl
    }

    private var downloadUrl: String? = null

    override fun onOrientationChanged(orientation: Int) {
        requestedOrientation = orientation
    }

    override fun onMuteChanged(mute: Boolean) {
        playerService?.setMute(mute)
    }

    override fun onPause2() {
        playerService?.pause()
    }

    override fun shouldListenNetwork(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release comes after super.onDestroy, so the player lives until the base teardown has
        // run.
        playerService?.release()
    }

    override fun onPause() {
        super.onPause()
        playerService?.pause()
    }

    override fun onSeekTo(position: Long) {
        playerService?.seekTo(position)
    }

    // The video is opened again on every start, while onPause and onStop only pause it.
    override fun onStart() {
        super.onStart()
        playerService?.open(videoUrl, playerView)
    }

    override fun onStop() {
        super.onStop()
        playerService?.pause()
    }

    override fun onPlayStateChanged(playing: Boolean) {
        if (playing) {
            playerService?.open(videoUrl, playerView)
        } else {
            playerService?.start()
        }
    }

    override fun onBack() {
        finish()
    }

    override fun onPlay() {
        KLog.instance.info("VideoPlayerActivity", "onStartPlay ")
    }

    override fun onNetworkRestored() {
        super.onNetworkRestored()
        playerView.warnMobileData()
    }

    // Calls onSeekFinished on playerView when a connection comes up.
    override fun onNetworkConnected() {
        super.onNetworkConnected()
        playerView.onSeekFinished()
    }

}
