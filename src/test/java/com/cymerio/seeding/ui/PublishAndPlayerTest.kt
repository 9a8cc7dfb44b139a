/*
 * Drives the goods-material publisher and the video player under Robolectric against a shared
 * in-process server. Before each test the server is reset, screen tracking is cleared and a user
 * signs in; the returned id is kept so the publish test can pick out this user's article from the
 * server state. The publish test fills in the form, feeds a picture back as the picker's result
 * and checks what the server stored. The player test first makes storage and the download provider
 * usable, then checks that the served file is saved byte for byte. After each test, screens are
 * closed and the token is emptied in both places that hold it.
 */
package com.cymerio.seeding.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.SurfaceView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.cymerio.auth.app
import com.cymerio.auth.clickRow
import com.cymerio.auth.closeScreens
import com.cymerio.auth.dialogOf
import com.cymerio.auth.freshScreens
import com.cymerio.auth.launch
import com.cymerio.auth.routeIntent
import com.cymerio.auth.signIn
import com.cymerio.auth.startedOf
import com.cymerio.auth.text
import com.cymerio.auth.waitUntil
import com.cymerio.component.auth.ILoginService
import com.cymerio.component.auth.LoginUtil
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.dialog.ShareMaterialDialogFragment
import com.cymerio.seeding.ui.player.VideoPlayerActivity
import com.cymerio.seeding.ui.publish.CreateMaterialActivity
import com.cymerio.seeding.utils.Constants
import com.cymerio.server.SeedingEndpoints
import com.cymerio.server.ServicesEndpoints
import com.cymerio.server.StandInServer
import com.liulishuo.okdownload.OkDownloadProvider
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PublishAndPlayerTest {

    private val server = StandInServer.shared()
    /**
     * Set in setUp from signIn; it stays 0 only if setUp has not run.
     */
    private var uid = 0L

    @Before
    fun setUp() {
        server.reset()
        freshScreens()
        uid = signIn(server, "13900000071")
    }

    @After
    fun tearDown() {
        closeScreens()
        // The routed login service and LoginUtil are both given an empty token, so the next test's
        // signIn starts from neither holding this one.
        ARouter.getInstance().navigation(ILoginService::class.java).clearToken("")
        LoginUtil.setToken("")
    }

    @Test
    fun aMaterialWithAPictureAndALabelIsPublishedForTheGoods() {
        val screen = launch<CreateMaterialActivity>(routeIntent("/assistant/publish") { withInt("bind_spu_id", 101) })
        // Waiting for the goods name shows the screen has loaded the goods for bind_spu_id 101
        // before the form is touched.
        waitUntil { screen.text(R.id.goodsNameTv) == "纯棉T恤" }
        screen.findViewById<EditText>(R.id.titleEt).setText("好穿不起球")
        val labels = screen.findViewById<RecyclerView>(R.id.labelsRv)
        // The second label row is tapped on its words view; the assertion below expects that row's
        // label to be the one sent.
        labels.clickRow(1, R.id.words)
        screen.findViewById<RecyclerView>(R.id.picRecyclerView).clickRow(0)
        // The first picture row's tap must have started the picker; `!!` fails the test at once if
        // it did not.
        val picker = startedOf(PictureSelectorActivity::class.java)!!
        // A real 3,000-byte file is written so that the upload has content to send.
        val picture = File(screen.cacheDir, "material.png").apply { writeBytes(ByteArray(3_000) { (it % 89).toByte() }) }
        val media = LocalMedia().apply { path = picture.absolutePath; mimeType = "image/png" }
        // The picker's answer arrives the way the screen reads it: RESULT_OK with a list of
        // LocalMedia under "extra_result_media".
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("extra_result_media", arrayListOf(media)))
        assertTrue(screen.findViewById<android.view.View>(R.id.sendBtn).isEnabled)
        screen.findViewById<android.view.View>(R.id.sendBtn).performClick()
        // The longer limit covers the upload followed by the publish call, and the screen finishes
        // only after both.
        waitUntil(20_000) { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val material = SeedingEndpoints.state(server).articles.single { it.uid == uid }
        assertEquals("101", material.spuId)
        assertEquals("开箱", material.label)
        assertEquals("好穿不起球", material.desc)
        // A `/laike-common/` address on this server shows the picture was uploaded and its address
        // sent in place of the local path; the content doubles as the failure message.
        assertTrue(material.content, material.content.contains("${server.url()}/laike-common/"))
    }

    @Test
    fun theVideoPlaysAndItsDownloadLandsInTheMoviesFolder() {
        // The write permission, the OkDownload provider under the app's authority and the StatFs
        // figures below must all be in place before the download starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.cymerio.qassistant.com.liulishuo.okdownload")
        val data = app.dataDir
        // Usable bytes divided by the shadow block size give a block count, capped at
        // Int.MAX_VALUE because registerStats takes Int counts.
        val blocks = (data.usableSpace / ShadowStatFs.BLOCK_SIZE).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        ShadowStatFs.registerStats(data, blocks, blocks, blocks)
        val video = ByteArray(120_000) { (it % 241).toByte() }
        // The server serves these 120,000 bytes as clip.mp4, and the last assertion compares the
        // saved file against them.
        ServicesEndpoints.state(server).files["clip.mp4"] = video
        val url = "${server.url()}/api/files/clip.mp4"

        val screen = launch<VideoPlayerActivity>(routeIntent("/seeding/player") { withString("videoUrl", url) })
        val surface = screen.findViewById<SurfaceView>(R.id.videoSurface)
        val holder = shadowOf(surface).fakeSurfaceHolder
        // Robolectric's fake holder does not call its callbacks by itself, so surfaceCreated is
        // invoked by hand on a copy of the list, letting the screen attach its player to the
        // surface.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        val player = AliPlayerFactory.getLastCreatedPlayer()
        // The player the screen created is given a duration before the test waits for it to reach
        // STATE_STARTED.
        player.setMediaDuration(10_000)
        waitUntil { player.state == AliPlayer.STATE_STARTED }

        screen.findViewById<android.view.View>(R.id.downloadBtn).performClick()
        val saved = File(Constants.moviesDir, "clip.mp4")
        // The share dialog appearing marks the end of the download; only then is the file read.
        waitUntil(20_000) { screen.dialogOf(ShareMaterialDialogFragment::class.java) != null }
        assertArrayEquals(video, saved.readBytes())
    }
}
