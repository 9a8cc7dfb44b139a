/*
 * Drives the goods screens and share services under Robolectric against the shared server from
 * StandInServer.shared(), which setUp resets and signs a user into before each test. openDetails
 * launches GoodsDetailsActivity for goods 23939 and returns once its title is shown. The dialog
 * extension waits for a DialogFragment of a given type to have a view, and findText searches a
 * view tree by text. Each test changes the server's product state through GoodsEndpoints.state,
 * then acts on views, on services fetched from ARouter or on JS methods from JsMethodManager. It
 * checks both the screen and the share requests the server recorded.
 */
package com.cymerio.howugo

import com.cymerio.auth.waitUntil
import com.cymerio.auth.signIn
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.share.IShareFriendService
import com.cymerio.component.share.IShareQrcodeService
import com.cymerio.goods.R
import com.cymerio.howugo.share.ShareGoods
import com.cymerio.howugo.share.ShareGoodsDialog
import com.cymerio.howugo.share.ShareInviteDialog
import com.cymerio.howugo.ui.coupon.CouponActivityDialogFragment
import com.cymerio.howugo.ui.goods.GoodsDetailsActivity
import com.cymerio.howugo.ui.goods.SpecificationDialogFragment
import com.cymerio.howugo.ui.goods.widget.ServiceDialogFragment
import com.cymerio.jsbridge.api.ILikeJsBridge
import com.cymerio.jsbridge.api.LikeJsBridgeHolder
import com.cymerio.jsbridge.module.JsMethodManager
import com.cymerio.server.GoodsEndpoints
import com.cymerio.server.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoodsScreensTest {

    /**
     * Shared by every test, so setUp must reset it before signing in, or shares and product
     * changes from an earlier test would remain.
     */
    private val server = StandInServer.shared()
    /**
     * Set by setUp from signIn; the poster and invite tests expect the nickname 用户 followed by
     * this id.
     */
    private var uid = 0L

    @Before
    fun setUp() {
        server.reset()
        uid = signIn(server, "13800000003")
    }

    /**
     * The Intent defaults to an empty one so a test can add extras such as key_tab; goodsId is
     * always set to 23939. The method returns only after tvInfo shows the product title, so the
     * product has loaded from the server before any assertion.
     */
    private fun openDetails(intent: Intent = Intent()): GoodsDetailsActivity {
        intent.putExtra("goodsId", 23939)
        val activity = Robolectric.buildActivity(GoodsDetailsActivity::class.java, intent).setup().get()
        waitUntil(what = "goods details") { activity.findViewById<TextView>(R.id.tvInfo).text.toString() == "纯棉短袖T恤" }
        return activity
    }

    /**
     * Waits until a fragment of type T has a view, so clicks and lookups on requireView() do not
     * run before the dialog is built, then returns the first fragment of that type.
     */
    private inline fun <reified T : DialogFragment> FragmentActivity.dialog(): T {
        waitUntil(what = "${T::class.java.simpleName} shown") { supportFragmentManager.fragments.any { it is T && it.view != null } }
        return supportFragmentManager.fragments.first { it is T } as T
    }

    /**
     * Depth-first search for a TextView whose text equals the argument exactly, in child order. It
     * returns the first match, or null when nothing matches, so a caller's !! fails the test when
     * an option is missing.
     */
    private fun View.findText(text: String): View? {
        if (this is TextView && this.text.toString() == text) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findText(text)?.let { return it }
        return null
    }

    @Test
    fun goodsDetailsShowsTheProductAndItsSpecsPickAPrice() {
        val activity = openDetails()
        // With no spec picked, the price shows as a range; after the colour is picked, the dialog
        // shows ¥69, the top of that range.
        assertEquals("¥59~69", activity.findViewById<TextView>(R.id.priceTv).text.toString())
        // Two pages without a video; the video tests expect three once videourl is set.
        assertEquals(2, activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).adapter!!.count)

        activity.findViewById<View>(R.id.rlCommoditySize).performClick()
        val specs = activity.dialog<SpecificationDialogFragment>().requireView()
        // With 白色 picked, size L is disabled, and picking 黑色 enables it again, so size
        // availability follows the chosen colour.
        specs.findText("白色")!!.performClick()
        assertFalse(specs.findText("L")!!.isEnabled)
        specs.findText("黑色")!!.performClick()
        assertTrue(specs.findText("L")!!.isEnabled)
        // Only the colour has been picked here, yet the price and the remaining stock of 8 are
        // already shown for it.
        assertTrue(specs.findViewById<TextView>(R.id.goods_price).text.startsWith("¥69"))
        assertEquals("剩余 8 件", specs.findViewById<TextView>(R.id.goods_stock).text.toString())
    }

    @Test
    fun couponAndServiceDialogsListWhatTheProductOffers() {
        val activity = openDetails()
        activity.findViewById<View>(R.id.couponEnter).performClick()
        val coupons = activity.dialog<CouponActivityDialogFragment>().requireView().findViewById<RecyclerView>(R.id.rvCouponList)
        assertEquals(1, coupons.adapter!!.itemCount)

        // Lets 600 ms pass both in real time and on the paused main looper before the second
        // click, so the two clicks are that far apart on either clock.
        Thread.sleep(600)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        activity.findViewById<View>(R.id.rlGoodsServer).performClick()
        val services = activity.dialog<ServiceDialogFragment>().requireView().findViewById<ViewGroup>(R.id.serviceList)
        // Services are read in the order of serviceList's children, so the order matters as well
        // as the names.
        assertEquals(listOf("正品保障", "七天无理由退货"), (0 until services.childCount).map { (services.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun sharingFromDetailsAsksTheServerForAGoodsQrcode() {
        // key_tab is the only extra added; the share path checks below show where it ends up.
        val activity = openDetails(Intent().putExtra("key_tab", "home"))
        activity.findViewById<View>(R.id.shareTv).performClick()
        val dialog = activity.dialog<ShareGoodsDialog>()
        val poster = dialog.requireView()
        // The poster shows the signed-in user's nickname once its data has loaded; only then is
        // the recorded share request checked.
        waitUntil(what = "poster user") { poster.findViewById<TextView>(R.id.nickTv).text.toString() == "用户$uid" }
        val share = GoodsEndpoints.state(server).shares.last()
        assertEquals(uid, share.sharer)
        assertTrue(share.scene, share.scene.contains("23939"))
        // The tab goes into the mini-program path below but not into the qrcode scene sent to the
        // server.
        assertFalse(share.scene, share.scene.contains("home"))
        val path = dialog.getMiniProgramPath("a1")
        // The path ends with the action id and then the tab: a1 and home give
        // &shareActionId=a1&from_tab=home.
        assertTrue(path, path.endsWith("&shareActionId=a1&from_tab=home"))
    }

    @Test
    fun autoSharingAGoodsWhoseSaleHasEndedHandsOverToThePagePosterWithoutAnError() {
        // Gives the product an actInfo with state 3 and all times at zero before the share service
        // runs.
        GoodsEndpoints.state(server).product(23939).spu["actInfo"] = mapOf(
            "type" to 5, "id" to 7, "state" to 3, "remainTtl" to 0, "actPrice" to 4900, "originalPrice" to 5900,
            "startTs" to 0, "endTs" to 0, "isCollect" to 0, "extMap" to null, "subType" to 0)
        // A bare FragmentActivity serves as host, since the service is given only its fragment
        // manager.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Clears recorded toasts so the null check at the end sees only toasts raised by this
        // call.
        com.cymerio.auth.resetToasts()
        ARouter.getInstance().navigation(IShareQrcodeService::class.java).showShareQrcodeDialog(23939, activity.supportFragmentManager)
        waitUntil(what = "the page poster") {
            // Matched by simple class name, as ShareHtmlDialog is not imported here; a shown view
            // is required, not just an added fragment.
            activity.supportFragmentManager.fragments.any { it.javaClass.simpleName == "ShareHtmlDialog" && it.view != null }
        }
        assertEquals(null, com.cymerio.auth.lastToast())
    }

    @Test
    fun qrcodeServiceShowsTheInviteCardWithTheServersCode() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The invite card needs only a fragment manager; the server must then record a share whose
        // scene contains 3_invite.
        ARouter.getInstance().navigation(IShareQrcodeService::class.java).showQrcodeDialog(activity.supportFragmentManager)
        val card = activity.dialog<ShareInviteDialog>().requireView()
        waitUntil(what = "invite card user") { card.findViewById<TextView>(R.id.nickTv).text.toString() == "用户$uid" }
        assertTrue(GoodsEndpoints.state(server).shares.last().scene.contains("3_invite"))
    }

    @Test
    fun friendServiceKeepsTheLuckyBagForItsGoodsAndTheJsMethodOpensThePoster() {
        val friends = ARouter.getInstance().navigation(IShareFriendService::class.java)
        // The lucky bag is kept per goods id: 23939 returns bag7, while id 1, which was never
        // stored, returns an empty string rather than null.
        friends.showShareInfo(23939, "bag7")
        assertEquals("bag7", friends.getShareUrl(23939))
        assertEquals("", friends.getShareUrl(1))

        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        // ShareGoods is picked by type from the registered methods. Its holder gives the activity
        // through getAppContext, and the poster dialog then shows in that activity.
        val method = JsMethodManager.instance.methods.first { it is ShareGoods }
        method.holder = LikeJsBridgeHolder(object : ILikeJsBridge {
            override fun sendCallback(callbackId: String, responseJson: String) {}
            override fun getAppContext() = activity
            override fun reload() {}
        })
        // The JSON carries bag9, not the bag7 stored above for the same goods, and the assertions
        // expect bag9 in both the qrcode scene and the mini-program path.
        method.invoke("""{"spuid":23939,"luckyBagId":"bag9"}""", "1")
        val poster = activity.dialog<ShareGoodsDialog>()
        waitUntil(what = "poster qrcode request") { GoodsEndpoints.state(server).shares.isNotEmpty() }
        assertTrue(GoodsEndpoints.state(server).shares.last().scene.contains("bag9"))
        assertTrue(poster.getMiniProgramPath("a1").endsWith("&luckyBagId=bag9"))
    }

    @Test
    fun wxMpJsMethodOpensTheGoodsPosterForAHashRoutedGoodsPage() {
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        // Looked up by module and method name, since this method is not matched by type.
        val method = JsMethodManager.instance.methods.first { it.moduleName == "share" && it.methodName == "shareWxMp" }
        method.holder = LikeJsBridgeHolder(object : ILikeJsBridge {
            override fun sendCallback(callbackId: String, responseJson: String) {}
            override fun getAppContext() = activity
            override fun reload() {}
        })
        // The spuid sits in the query after the # route; the scene check below confirms 23939 was
        // read from there.
        val showUrl = "${server.url()}/webh5/#/share/productShowUrl?spuid=23939&share_action=act5"
        method.invoke("""{"showUrl":"$showUrl","shareUrl":"$showUrl","mpTitle":"好物","mpPath":"pages/a?x=1"}""", "2")
        activity.dialog<ShareGoodsDialog>()
        waitUntil(what = "poster qrcode request") { GoodsEndpoints.state(server).shares.isNotEmpty() }
        assertTrue(GoodsEndpoints.state(server).shares.last().scene.contains("23939"))
    }

    @Test
    fun aSaleStartingTodayIsAnnouncedWithItsHourAndMinute() {
        // Today at 23:45 local time, converted to seconds as startTs uses; endTs is one hour, 3600
        // seconds, later.
        val start = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.HOUR_OF_DAY, 23); set(java.util.Calendar.MINUTE, 45)
        }.timeInMillis / 1000
        GoodsEndpoints.state(server).product(23939).spu["actInfo"] = mapOf(
            "type" to 5, "id" to 7, "state" to 1, "remainTtl" to 600, "actPrice" to 4900, "originalPrice" to 5900,
            "startTs" to start, "endTs" to start + 3600, "isCollect" to 0, "extMap" to null, "subType" to 0)
        // blockingFirst waits for the repository's first response before the start text is
        // formatted.
        val resp = com.cymerio.howugo.share.ShareRepository().getGoodsShareInfo(23939, "act1", null).blockingFirst()
        // A start on the same day is shown as 今天 plus its hour and minute, here 23:45.
        assertEquals("今天23:45开始", resp.startTimeSpan(true))
    }

    @Test
    fun theVideoPageGoesFullScreenAndBackLeavesFullScreenFirst() {
        // Adding videourl makes the pager hold a video page next to the two pictures.
        GoodsEndpoints.state(server).product(23939).spu["videourl"] = "${server.url()}/webh5/video.mp4"
        val activity = openDetails()
        val pager = activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)
        // Count 3 is the video plus two pictures, and page 0 must be the player.
        waitUntil(what = "video page") { pager.adapter!!.count == 3 && pager.getChildAt(0) is com.cymerio.howugo.ui.goods.widget.GoodsTopPlayerView }
        val player = pager.getChildAt(0) as com.cymerio.howugo.ui.goods.widget.GoodsTopPlayerView
        // Gives the player a 1280×720 size, wider than tall, before fullscreen; the test then
        // expects landscape.
        player.onVideoSizeChanged(1280, 720)
        val price = activity.findViewById<View>(R.id.priceTv)

        player.findViewById<View>(R.id.playerFullscreenBtn).performClick()
        // In fullscreen the price view is hidden as well as the orientation changed.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertEquals(View.GONE, price.visibility)

        // The first back only leaves fullscreen: the activity stays open, returns to portrait and
        // shows the price again; only the second back finishes it.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(View.VISIBLE, price.visibility)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withAVideoATappedPictureOpensAtItsOwnPlace() {
        GoodsEndpoints.state(server).product(23939).spu["videourl"] = "${server.url()}/webh5/video.mp4"
        val activity = openDetails()
        val pager = activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)
        waitUntil(what = "video page") { pager.adapter!!.count == 3 }
        // Called just before the tap, so the wait below checks only screens started after this
        // point.
        com.cymerio.auth.freshScreens()
        // The last page shows the second picture after the video's cover.
        (pager.adapter!!.instantiateItem(pager, 2) as View).performClick()
        var opened: android.content.Intent? = null
        waitUntil(what = "the pictures") { com.cymerio.auth.startedOf(com.cymerio.seeding.ui.PicturePreviewActivity::class.java)?.also { opened = it } != null }
        // Page 2 opens the preview at position 1, the picture's index among the pictures, not its
        // page index.
        assertEquals(1, opened!!.getIntExtra("position", -1))
    }

    @Test
    fun theAutoSharedH5PosterCapturesTheSharePageAndSendsItToWeChat() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // Registers the WeChat package with the certificate from ShareTest, so the app finds
        // WeChat installed.
        org.robolectric.Shadows.shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(android.content.pm.Signature(com.cymerio.services.ShareTest.WECHAT_CERTIFICATE))
        })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The dialog comes from the /goods/shareH5 route with show and share URLs, mini-program
        // title and path, and isAutoShare set, and is shown under the tag share.
        val shareUrl = "${server.url()}/webh5/share/flashSaleShareUrl?id=3"
        (ARouter.getInstance().build("/goods/shareH5").withString("showH5Url", "${server.url()}/webh5/share/flashSaleShowUrl?id=3")
            .withString("shareH5Url", shareUrl).withString("wxMpTitle", "限时抢购").withString("wxMpPath", "/pages/flashSale/index?activeid=3")
            .withBoolean("isAutoShare", true).navigation() as DialogFragment).show(activity.supportFragmentManager, "share")
        waitUntil(what = "share page") { activity.supportFragmentManager.findFragmentByTag("share")?.view != null }
        val page = activity.supportFragmentManager.findFragmentByTag("share")!!.requireView().findViewById<android.webkit.WebView>(R.id.shareWebView)
        val web = org.robolectric.Shadows.shadowOf(page)
        // The web view loads the share URL, not the show URL.
        assertEquals(shareUrl, web.lastLoadedUrl)
        // Drops earlier started activities so the final wait sees only starts made after the page
        // finishes.
        org.robolectric.Shadows.shadowOf(app).clearNextStartedActivities()

        // Reports the page as finished, lets 600 ms pass, answers the evaluated script with null
        // and lets another 600 ms pass; only then must an activity in the WeChat package be
        // started.
        web.webViewClient.onPageFinished(page, shareUrl)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        web.lastEvaluatedJavascriptCallback.onReceiveValue("null")
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        waitUntil(what = "WeChat asked to share") { org.robolectric.Shadows.shadowOf(app).nextStartedActivity?.component?.packageName == "com.tencent.mm" }
    }
}
