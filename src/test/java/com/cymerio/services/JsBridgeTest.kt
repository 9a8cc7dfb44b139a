/*
 * Tests the JS bridge under Robolectric. pageOn puts a JsBridgeWebView on an activity and
 * registers every method from JsMethodManager, and the page extension fetches the object
 * registered as androidApi, which is what a web page calls. Tests call invoke with module, method,
 * argument and callback id. They check the JSON returned at once and the receiveCallback script
 * the web view evaluates after the main looper idles. The file chooser test goes through
 * JsBridgeActivity's chrome client instead and cancels the chooser.
 */
package com.cymerio.services

import com.cymerio.auth.lastToast
import com.cymerio.auth.resetToasts
import com.cymerio.auth.signIn
import android.app.Activity
import android.os.Looper
import com.cymerio.component.auth.LoginUtil
import com.cymerio.jsbridge.JavascriptInterface
import com.cymerio.jsbridge.JsBridgeWebView
import com.cymerio.jsbridge.module.JsMethodManager
import com.cymerio.server.StandInServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        // Resets shared server state; only the tests that need a session sign in.
        server.reset()
    }

    /** A screen showing a page with every JS method registered, as the web screen does. */
    private fun pageOn(activity: Activity): JsBridgeWebView {
        val webView = JsBridgeWebView(activity)
        activity.setContentView(webView)
        // Every registered method is attached, so any module and method pair the page names can be
        // reached.
        JsMethodManager.methods.forEach { webView.registerJsMethod(it) }
        return webView
    }

    /**
     * Reads the JavascriptInterface registered under androidApi from the shadow, so tests call it
     * as the page would.
     */
    private val JsBridgeWebView.page get() = shadowOf(this).getJavascriptInterface("androidApi") as JavascriptInterface

    @Test
    fun pageCallsRunTheJsMethodsAndAnswerThroughTheCallback() {
        signIn(server, "13800000005")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = pageOn(activity)
        val page = webView.page

        // invoke answers at once with JSON whose data is the token; the script for cb1 is
        // evaluated only after the main looper runs.
        val token = JSONObject(page.invoke("auth", "getToken", "", "cb1"))
        assertEquals(LoginUtil.token, token.getString("data"))
        shadowOf(Looper.getMainLooper()).idle()
        val evaluated = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(evaluated, evaluated.startsWith("javascript:window.LikeJsBridge.receiveCallback('cb1',") && LoginUtil.token in evaluated)

        // On this plain Activity, customActionBar returns code -1 with a message naming
        // INavigatorChangedListener.
        val refused = JSONObject(page.invoke("ui", "customActionBar", "{}", null))
        assertEquals(-1, refused.getInt("code"))
        assertTrue(refused.getString("msg").contains("INavigatorChangedListener"))
        // An unknown module returns code -2.
        assertEquals(-2, JSONObject(page.invoke("nosuch", "x", null, null)).getInt("code"))

        // The page calls in on the bridge's own thread, which has no looper.
        resetToasts()
        // join lets the call on the other thread end before the main looper is idled, so the
        // posted toast is already queued when it runs.
        thread { page.invoke("ui", "showToast", "\"已保存\"", null) }.join()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("已保存", lastToast())

        // finish takes effect only once the main looper has run.
        page.invoke("ui", "finish", null, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loginRefreshAnswersThePageWithTheUidOnceTheUserLogsIn() {
        val webView = pageOn(Robolectric.buildActivity(Activity::class.java).setup().get())
        // The method is called while signed out; the answer for cb2 comes only after signIn and
        // carries the new uid.
        webView.page.invoke("auth", "loginRefresh", null, "cb2")
        val uid = signIn(server, "13800000006")
        shadowOf(Looper.getMainLooper()).idle()
        val evaluated = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(evaluated, evaluated.startsWith("javascript:window.LikeJsBridge.receiveCallback('cb2',") && "$uid" in evaluated)
    }

    @Test
    fun aCancelledFileChooserAnswersThePageWithNoFiles() {
        val intent = android.content.Intent().putExtra("url", "${server.url()}/webh5/index.html")
        val activity = Robolectric.buildActivity(com.cymerio.jsbridge.JsBridgeActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<JsBridgeWebView>(com.cymerio.jsbridge.R.id.webView)
        // Starts as an empty array, not null, so the final null check proves the callback ran and
        // passed null.
        var answered: Array<android.net.Uri>? = emptyArray()
        val params = object : android.webkit.WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        shadowOf(webView).webChromeClient!!.onShowFileChooser(webView, { answered = it }, params)
        // The chooser is started for a result; feeding it RESULT_CANCELED with no data must answer
        // the page with null.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null)
        assertEquals(null, answered)
    }
}
