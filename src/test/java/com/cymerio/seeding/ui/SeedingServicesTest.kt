/*
 * Calls the seeding services found through ARouter and checks how they answer and what they open,
 * against a shared server reset before each test. Status calls are read synchronously with
 * blockingFirst, and the account status each user has is read or set through SeedingEndpoints
 * state. The goods-list call starts a blank screen whose activity result is fed in by hand, and
 * that result comes out through the subscription. The publish, share and dialog tests host their
 * dialogs on a plain AppCompatActivity and then wait for the server's trace and report lists to
 * record the effect.
 */
package com.cymerio.seeding.ui

import com.cymerio.auth.signIn
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.auth.app
import com.cymerio.auth.closeScreens
import com.cymerio.auth.dialogOf
import com.cymerio.auth.freshScreens
import com.cymerio.auth.launch
import com.cymerio.auth.nextStarted
import com.cymerio.auth.root
import com.cymerio.auth.waitUntil
import com.cymerio.component.seeding.IArticleLibraryService
import com.cymerio.component.seeding.ISeedingService
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.component.seeding.SpuExtra
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.pref.AccountPref
import com.cymerio.seeding.ui.dialog.LoginConfirmDialogFragment
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.dialog.ShareMaterialDialogFragment
import com.cymerio.seeding.ui.viewmodel.SeedingViewModel
import com.cymerio.server.SeedingEndpoints
import com.cymerio.server.StandInServer
import com.liulishuo.okdownload.OkDownloadProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

/** The seeding services (/seeding/service, /seeding/library, /seeding/shareReport) and what they open. */
@RunWith(RobolectricTestRunner::class)
class SeedingServicesTest {

    private val server = StandInServer.shared()
    private val state get() = SeedingEndpoints.state(server)
    /**
     * Looked up anew on each use, so each test calls the service as it is routed at that moment.
     */
    private val seeding get() = ARouter.getInstance().navigation(ISeedingService::class.java)

    @Before
    fun setUp() {
        server.reset()
        freshScreens()
    }

    @After
    fun tearDown() = closeScreens()

    @Test
    fun askingForTheRewardPutsTheSeedingAccountInReview() {
        val uid = signIn(server, "13800000081")
        // Asking for the reward succeeds with code 0 and leaves this user's account at status 0,
        // which the task call below answers as under review.
        assertEquals(0, seeding.fetchRewardStatus().blockingFirst().code)
        assertEquals(0, state.status[uid])
        val task = seeding.fetchSeedingTask().blockingFirst()
        assertEquals(-1, task.code)
        assertEquals("种草权限审核中", task.msg)
    }

    @Test
    fun aBannedSeedingAccountIsNoSuccess() {
        val uid = signIn(server, "13800000082")
        // Status 2 is set directly in server state before the task is asked for.
        state.status[uid] = 2
        assertEquals(-1, seeding.fetchSeedingTask().blockingFirst().code)
    }

    @Test
    fun theBlankScreenHandsTheBoundGoodsToTheCaller() {
        signIn(server, "13800000083")
        var goods: List<SeedingGoods>? = null
        // Subscribing to getGoodsList starts the blank screen; `goods` is filled only when the
        // bound goods come back.
        val subscription = seeding.getGoodsList(3).subscribe { goods = it }
        val blank = launch<BlankActivity>(nextStarted()!!)
        // The blank screen first asks for pictures, under REQUEST_PICTURES.
        assertEquals(SeedingViewModel.REQUEST_PICTURES, shadowOf(blank).nextStartedActivityForResult.requestCode)
        val bound = arrayListOf(SeedingGoods("/sdcard/DCIM/a.jpg", SpuExtra(101, 3900, 5900, 100, 800)))
        // The picture step is skipped, and the binding result is delivered straight to
        // REQUEST_BIND_GOODS with one bound goods.
        shadowOf(blank).callOnActivityResult(SeedingViewModel.REQUEST_BIND_GOODS, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("list", bound))
        waitUntil { goods != null }
        assertEquals(101, goods!!.single().getSpuId())
        // Once it has handed the goods on, the blank screen finishes.
        assertTrue(blank.isFinishing)
        // Disposed so that the subscription does not outlive this test.
        subscription.dispose()
    }

    @Test
    fun publishingAnArticleSavesItsPicturesAndReportsTheSave() {
        val uid = signIn(server, "13800000084")
        val article = state.add(uid, "好物分享", "101", "101@${server.url()}/img/101-1.png")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.cymerio.qassistant.com.liulishuo.okdownload")
        // As in the player test, free space is registered as a whole number of blocks, capped at
        // Int.MAX_VALUE, so the download's space check passes.
        val blocks = (app.dataDir.usableSpace / ShadowStatFs.BLOCK_SIZE).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        ShadowStatFs.registerStats(app.dataDir, blocks, blocks, blocks)
        // A bare, fully set up activity that hosts the share dialog the publish ends with.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var progress = 0
        var error: Throwable? = null
        ARouter.getInstance().navigation(IArticleLibraryService::class.java)
            .publishArticle(host, article.id.toString(), article.desc, listOf(101), listOf("${server.url()}/img/101-1.png"))
            .subscribe({ progress = it }, { error = it })
        // Stops at whichever comes first: a failure from the stream, or the share dialog that
        // follows a finished download.
        waitUntil(20_000) { error != null || host.dialogOf(ShareMaterialDialogFragment::class.java) != null }
        assertEquals(null, error)
        // The last progress value emitted must be 100, which means every picture was saved.
        assertEquals(100, progress)
        // The save is reported as a trace with action LOCAL_SAVE_RESOURCES, and the last trace
        // must carry the article's id as zcid.
        waitUntil { state.traces.any { it.get("action").asString == "LOCAL_SAVE_RESOURCES" } }
        assertEquals(article.id.toString(), state.traces.last().get("zcid").asString)
    }

    @Test
    fun sharingFromTheSaveTipReportsTheGoodsShare() {
        signIn(server, "13800000085")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ShareMaterialDialogFragment.newImageInstance(101, "/sdcard/Pictures/a.png", 1)
            .show(host.supportFragmentManager, "share")
        waitUntil { host.dialogOf(ShareMaterialDialogFragment::class.java) != null }
        host.dialogOf(ShareMaterialDialogFragment::class.java)!!.root.findViewById<View>(R.id.shareBtn).performClick()
        // The share button sends a share report whose spuid is the 101 given to newImageInstance.
        waitUntil { state.shareReports.any { it.get("spuid").asInt == 101 } }
    }

    @Test
    fun theSeedingDialogAsksToPostTheCachedSample() {
        val uid = signIn(server, "13800000086")
        // Authorized and online but not bound; together with the cached sample below, these
        // settings lead to the confirm dialog.
        WxBindUtil.setAuthorized(true)
        WxBindUtil.setOnline(true)
        WxBindUtil.setWxBind(false)
        // The sample is cached per account under "samples_cache" as JSON with a description and an
        // empty goods list.
        AccountPref.getInstance(uid).putString("samples_cache", """{"desc":"今日样例","goodsList":[]}""")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        seeding.showSeedingDialog(host)
        waitUntil { host.dialogOf(LoginConfirmDialogFragment::class.java) != null }
        val dialog = host.dialogOf(LoginConfirmDialogFragment::class.java)!!.root
        // The confirm tip text shows that the dialog asks to post the cached sample.
        assertEquals("确认发布朋友圈", dialog.findViewById<TextView>(R.id.tvConfirmTip).text.toString())
    }
}
