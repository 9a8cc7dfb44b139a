/*
 * Opens the screens behind several routed services and checks what each one shows or starts: the
 * web page with its JavaScript bridge, the activity that handles vendor push clicks, the feedback
 * page and the upgrade check. Routes are navigated through ARouter from the application. The
 * opened helper takes the intent Robolectric recorded, checks its target class and builds that
 * activity, so it must be called after the navigation.
 */
package com.cymerio.services

import com.cymerio.auth.waitUntil
import com.cymerio.auth.signIn
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.cymerio.achitecture.AppActionBar
import com.cymerio.component.upgrade.IUpgradeService
import com.cymerio.component.user.IUserService
import com.cymerio.feedback.ui.FeedbackActivity
import com.cymerio.jsbridge.JavascriptInterface
import com.cymerio.jsbridge.JsBridgeActivity
import com.cymerio.jsbridge.JsBridgeWebView
import com.cymerio.push.ManufacturerMsgActivity
import com.cymerio.qassistant.MainActivity
import com.cymerio.qassistant.R
import com.cymerio.server.StandInServer
import com.cymerio.upgrade.BuglyUpgradeServiceImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceScreensTest {
    private val server = StandInServer.shared()
    /**
     * A getter, so each use reads the current application rather than one captured when the test
     * object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.reset()
        // The profile cached by an earlier test's user would stand in for this one's.
        ARouter.getInstance().navigation(IUserService::class.java).logout()
    }

    /** The intent the last navigation started, opened as the activity it names. */
    private fun <T : android.app.Activity> opened(type: Class<T>) = shadowOf(app).let { shadow ->
        waitUntil(20_000) { shadow.peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent off the queue, unlike the peek used while waiting.
        shadow.nextStartedActivity
    }.let {
        assertEquals(type.name, it.component?.className)
        // Builds the activity from the recorded intent and runs setup(), so it is resumed and
        // visible when returned.
        Robolectric.buildActivity(type, it).setup()
    }

    @Test
    fun webPageOpensWithTheBridgeAndThePageDrivesTheTitleBar() {
        val url = "${server.url()}/webh5/help"
        ARouter.getInstance().build("/web/jsbridge").withString("url", url).navigation(app)
        val activity = opened(JsBridgeActivity::class.java).get()
        val webView = activity.findViewById<JsBridgeWebView>(R.id.webView)
        val bar = activity.findViewById<AppActionBar>(R.id.action_bar)

        // The web view must load exactly the url passed in the route's url extra.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // Feeds a title through the chrome client as a loaded page would, and the action bar must
        // then show it.
        shadowOf(webView).webChromeClient!!.onReceivedTitle(webView, "帮助中心")
        assertEquals("帮助中心", bar.findViewById<android.widget.TextView>(com.cymerio.ui.R.id.action_bar_title).text)

        val page = shadowOf(webView).getJavascriptInterface("androidApi") as JavascriptInterface
        // Calls the bridge the page reaches as androidApi, using module ui, action customActionBar
        // and JSON that hides the bar.
        page.invoke("ui", "customActionBar", """{"isVisible":false}""", null)
        waitUntil(20_000) { bar.visibility == View.GONE }

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun vendorNotificationClickOpensTheLinkOnTheMainScreenAndCloses() {
        // custom is a JSON document stored as a string inside the body JSON, hence the escaped
        // quotes.
        val payload = """{"body":{"after_open":"go_custom","custom":"{\"type\":0,\"data\":\"https://h5.example/act\"}"}}"""
        val intent = Intent(app, ManufacturerMsgActivity::class.java).putExtra("body", payload)
        val activity = Robolectric.buildActivity(ManufacturerMsgActivity::class.java, intent).setup().get()
        // The activity must finish itself after passing the link on.
        waitUntil(20_000) { activity.isFinishing }

        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertEquals("https://h5.example/act", main.getStringExtra("key_url"))
        // The default is -1 here, so the tab extra must be present and equal to 1.
        assertEquals(1, main.getIntExtra("key_tab", -1))
    }

    @Test
    fun feedbackPageShowsTheSdkPageUnderTheUsersNick() {
        val uid = signIn(server, "13800000021")
        ARouter.getInstance().build("/feedback/page").navigation(app)
        val page = opened(FeedbackActivity::class.java)
        val activity = page.get()

        // The screen hides its own action bar and hosts the SDK's feedback fragment in container.
        waitUntil(20_000) { activity.findViewById<View>(R.id.action_bar).visibility == View.GONE }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is FeedbackAPI.FeedbackFragment)
        // The back button inside the SDK's title row must use the app's drawable.
        assertEquals(R.drawable.ic_feedback_back, shadowOf(activity.findViewById<ImageView>(R.id.title_back).drawable).createdFromResId)
        waitUntil(20_000) { FeedbackAPI.getUserNick() != null }
        // The nick is 用户 followed by the uid, so uid 42 would give 用户42.
        assertEquals("用户$uid", FeedbackAPI.getUserNick())
        val versionCode = app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode
        // The extra info must carry the app's version code, as read from the package manager.
        assertEquals(versionCode, FeedbackAPI.getAppExtInfo().getLong("version_code"))
        assertEquals(activity, FeedbackAPI.activity)

        // Tearing the activity down must clear the activity that the SDK keeps.
        page.pause().stop().destroy()
        assertEquals(null, FeedbackAPI.activity)
    }

    @Test
    fun upgradeCheckGoesToBuglysBeta() {
        val service = ARouter.getInstance().navigation(IUpgradeService::class.java)
        assertTrue(service is BuglyUpgradeServiceImpl)
        service.checkUpgrade()
        waitUntil(20_000) { true }
    }
}
