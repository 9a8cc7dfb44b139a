/*
 * Runs the login flows end to end under Robolectric against a shared local server. The tests drive
 * the real screens by typing and clicking, read SMS codes and uids from the server's state, and
 * fake WeChat's answers. Each test starts from a reset server and fresh screens. Each ends by
 * closing the screens and clearing the token in both the login service and LoginUtil, so no test
 * inherits a session.
 */
package com.cymerio.auth

import android.app.Activity
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.auth.service.WXAuthData
import com.cymerio.auth.ui.AlreadyBindWxActivity
import com.cymerio.auth.ui.LoginActivity
import com.cymerio.auth.ui.LoginPlatformActivity
import com.cymerio.component.auth.ILoginService
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.pref.AccountPref
import com.cymerio.framework.pref.CommonPref
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.qassistant.MainActivity
import com.cymerio.qassistant.R
import com.cymerio.server.AuthEndpoints
import com.cymerio.server.StandInServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {

    private val server = StandInServer.shared()
    /**
     * Looked up through ARouter every time it is read.
     */
    private val loginService get() = ARouter.getInstance().navigation(ILoginService::class.java)

    @Before
    fun setUp() {
        server.reset()
        freshScreens()
    }

    @After
    fun tearDown() {
        closeScreens()
        loginService.clearToken("")
        LoginUtil.setToken("")
    }

    /** From the platform screen's phone button to the phone screen, as the user gets there. */
    private fun openPhoneScreen(): Activity {
        val platform = launch<LoginPlatformActivity>(routeIntent("/login/login"))
        platform.window.decorView.click(R.id.phone_btn)
        // The click only records that LoginActivity was started. The test then launches it from
        // that recorded intent.
        return launch(startedOf(LoginActivity::class.java)!!)
    }

    private fun Activity.requestCode(phone: String) {
        window.decorView.type(R.id.login_phone_et, phone)
        window.decorView.click(R.id.sms_code_btn)
    }

    @Test
    fun phoneLoginOfANewUserBindsWeChatAndGoesToTheMainScreen() {
        installWeChat()
        val phone = "13800000001"
        val screen = openPhoneScreen()
        assertEquals("手机号登录", screen.text(R.id.login_title_tv))
        assertFalse(screen.findViewById<TextView>(R.id.login_btn).isEnabled)

        screen.requestCode(phone)
        // The code button becomes a countdown such as "59s". The range 55..60 allows for time that
        // passes before the text is read.
        waitUntil { screen.text(R.id.sms_code_btn).matches(Regex("\\d+s")) }
        assertTrue(screen.text(R.id.sms_code_btn).removeSuffix("s").toInt() in 55..60)
        // The code is read from the server's state instead of from an SMS.
        waitUntil { AuthEndpoints.state(server).smsCode(phone) != null }
        val code = AuthEndpoints.state(server).smsCode(phone)!!

        screen.window.decorView.type(R.id.sms_code_et, code)
        assertTrue(screen.findViewById<TextView>(R.id.login_btn).isEnabled)
        screen.window.decorView.click(R.id.login_btn)
        // WeChat's code is faked only after the login call has been made and a token is stored.
        waitUntil { server.lastCall("auth/login") != null && LoginUtil.getToken().isNotEmpty() }
        weChatReturnsCode("wx-new-1")

        waitUntil { screen.isFinishing }
        assertNotNull(startedOf(MainActivity::class.java))
        // The new account's uid must own the token, be saved as the last login, and hold the token
        // in its own account prefs. The bindwxv2 call shows that WeChat was bound.
        val uid = AuthEndpoints.state(server).uidOfPhone(phone)!!
        assertEquals(uid, AuthEndpoints.state(server).uidOf(LoginUtil.getToken()))
        assertEquals(uid, CommonPref.getInstance().getLongOrDefault("last_login", 0))
        assertEquals(LoginUtil.getToken(), AccountPref.getInstance(uid).getString("token"))
        assertNotNull(server.lastCall("auth/bindwxv2"))
    }

    @Test
    fun malformedPhoneEmptyCodeAndWrongCodeGetTheirMessages() {
        val screen = openPhoneScreen()
        // A number starting with 2 is rejected with the format message.
        screen.requestCode("23800000000")
        waitUntil { lastToast() != null }
        assertEquals("手机号格式不正确", lastToast())

        screen.window.decorView.type(R.id.login_phone_et, "13800000002")
        // A valid number alone still leaves login disabled, because no code has been typed.
        assertFalse(screen.findViewById<TextView>(R.id.login_btn).isEnabled)

        // Toasts are cleared so the next wait sees only the wrong-code message.
        resetToasts()
        // No code was requested for this number, so this one fails and no token is kept.
        screen.window.decorView.type(R.id.sms_code_et, "000000")
        screen.window.decorView.click(R.id.login_btn)
        waitUntil { lastToast() != null }
        assertEquals("验证码错误", lastToast())
        assertTrue(LoginUtil.getToken().isEmpty())
    }

    @Test
    fun weChatLoginOfANewUserAsksForAPhoneAndBindsIt() {
        installWeChat()
        val platform = launch<LoginPlatformActivity>(routeIntent("/login/login"))
        platform.window.decorView.click(R.id.wechat_btn)
        weChatReturnsCode("wx-new-2")
        var bind: android.content.Intent? = null
        // A new WeChat user is not logged in. Instead, the phone screen is started in bind mode,
        // with action_type 1 and the WeChat auth data as wx_bind.
        waitUntil { startedOf(LoginActivity::class.java)?.also { bind = it } != null }
        assertEquals(1, bind!!.getIntExtra("action_type", 0))
        val authData = bind!!.getParcelableExtra<WXAuthData>("wx_bind")!!

        val phone = "13800000004"
        val screen = launch<LoginActivity>(bind!!)
        assertEquals("绑定手机号", screen.text(R.id.login_title_tv))
        screen.requestCode(phone)
        waitUntil { AuthEndpoints.state(server).smsCode(phone) != null }
        screen.window.decorView.type(R.id.sms_code_et, AuthEndpoints.state(server).smsCode(phone))
        screen.window.decorView.click(R.id.login_btn)

        waitUntil { screen.isFinishing }
        assertNotNull(startedOf(MainActivity::class.java))
        // wxlogin must carry the openid from that auth data. Afterwards, the same WeChat code no
        // longer reports a new user.
        assertEquals(authData.openId, server.lastCall("auth/wxlogin")!!.param("openid"))
        val again = JSONObject(OkHttpClient().newCall(Request.Builder()
            .url("${server.url()}/api/auth/wxaccesstoken?code=wx-new-2").build()).execute().body()!!.string())
        assertFalse(again.getBoolean("newuser"))
    }

    @Test
    fun aWeChatBoundToAnotherAccountLeadsToTheAlreadyBoundScreen() {
        installWeChat()
        val client = OkHttpClient()
        fun get(path: String) = JSONObject(client.newCall(Request.Builder().url("${server.url()}/api/$path").build()).execute().body()!!.string())
        // Set up directly over HTTP: the other phone gets an SMS code and logs in with WeChat code
        // wx-taken, which binds that WeChat to the other account.
        val other = "13800000005"
        get("auth/smscode?mobile_phone=$other")
        val wx = get("auth/wxaccesstoken?code=wx-taken")
        get("auth/wxlogin?openid=${wx.getString("openid")}&access_token=${wx.getString("accessToken")}" +
            "&mobile_phone=$other&sms_code=${AuthEndpoints.state(server).smsCode(other)}")

        val phone = "13800000006"
        val screen = openPhoneScreen()
        screen.requestCode(phone)
        waitUntil { AuthEndpoints.state(server).smsCode(phone) != null }
        val code = AuthEndpoints.state(server).smsCode(phone)!!
        screen.window.decorView.type(R.id.sms_code_et, code)
        screen.window.decorView.click(R.id.login_btn)
        waitUntil { LoginUtil.getToken().isNotEmpty() }
        // The test account's login then receives the same wx-taken. That leads to the
        // already-bound screen, carrying the phone and SMS code just used.
        weChatReturnsCode("wx-taken")

        var already: android.content.Intent? = null
        waitUntil { startedOf(AlreadyBindWxActivity::class.java)?.also { already = it } != null }
        assertEquals(phone, already!!.getStringExtra("phone"))
        assertEquals(code, already!!.getStringExtra("smsCode"))
        val screen2 = launch<AlreadyBindWxActivity>(already!!)
        assertEquals("重新授权微信", screen2.text(R.id.btnGoBindWx))
        assertTrue(screen2.text(R.id.tvBindStep2).contains("重新授权"))
    }

    @Test
    fun savedSessionIsRestoredAtStartAndLogoutOrAnExpiredTokenClearsIt() {
        val phone = "13800000003"
        // Logs in without the UI. Awaiting checkPhone makes the server hold a code for the phone,
        // and setPassword uses that code.
        loginService.checkPhone(phone).blockingFirst()
        loginService.setPassword(phone, AuthEndpoints.state(server).smsCode(phone))
        waitUntil { LoginUtil.getToken().isNotEmpty() }
        val token = LoginUtil.getToken()
        // With LoginUtil's token cleared, isLogin must restore the saved token.
        LoginUtil.setToken("")
        assertTrue(loginService.isLogin())
        assertEquals(token, LoginUtil.getToken())

        loginService.logout()
        // Logout must also end the session on the server, not just clear the token locally.
        waitUntil { AuthEndpoints.state(server).uidOf(token) == null }
        assertEquals("", LoginUtil.getToken())
        assertFalse(LoginUtil.isLoggedIn())
        assertFalse(loginService.isLogin())

        // The old token is put back and sent to a server that now rejects it. The 401 must make
        // the shared client clear the stored token.
        LoginUtil.setToken(token)
        val client = OkHttpClientProvider.getClient(0)
        val response = client.newCall(Request.Builder().url("${server.url()}/api/udb/getprofile")
            .post(okhttp3.RequestBody.create(null, "")).header("X-Auth-Token", token).build()).execute()
        assertEquals(401, response.code())
        assertEquals("", LoginUtil.getToken())
    }
}
