package com.cymerio.services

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

@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
    }

    @Test
    fun pageCallsRunTheJsMethodsAndAnswerThroughTheCallback() {
        signIn(server, "13800000005")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = JsBridgeWebView(activity)
        activity.setContentView(webView)
        JsMethodManager.methods.forEach { webView.registerJsMethod(it) }
        val page = shadowOf(webView).getJavascriptInterface("androidApi") as JavascriptInterface

        val token = JSONObject(page.invoke("auth", "getToken", "", "cb1"))
        assertEquals(LoginUtil.token, token.getString("data"))
        shadowOf(Looper.getMainLooper()).idle()
        val evaluated = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(evaluated, evaluated.startsWith("javascript:window.LikeJsBridge.receiveCallback('cb1',") && LoginUtil.token in evaluated)

        val refused = JSONObject(page.invoke("ui", "customActionBar", "{}", null))
        assertEquals(-1, refused.getInt("code"))
        assertTrue(refused.getString("msg").contains("INavigatorChangedListener"))
        assertEquals(-2, JSONObject(page.invoke("nosuch", "x", null, null)).getInt("code"))

        page.invoke("ui", "finish", null, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
