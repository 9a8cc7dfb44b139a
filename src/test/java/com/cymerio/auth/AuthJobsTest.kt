package com.cymerio.auth

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.auth.service.WXAuthData
import com.cymerio.auth.ui.login.LoginPhoneViewModel
import com.cymerio.auth.ui.platform.WXLoginViewModel
import com.cymerio.auth.wechat.WxAuthApi
import com.cymerio.component.auth.ILoginService
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.pref.AccountPref
import com.cymerio.framework.pref.CommonPref
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.qassistant.wxapi.WXEntryActivity
import com.cymerio.server.AuthEndpoints
import com.cymerio.server.StandInServer
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {

    private val server = StandInServer.shared()
    private val loginService get() = ARouter.getInstance().navigation(ILoginService::class.java)

    @Before
    fun setUp() {
        server.reset()
    }

    @org.junit.After
    fun tearDown() {
        loginService.clearToken("")
        LoginUtil.setToken("")
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(condition())
    }

    private fun smsLogin(viewModel: LoginPhoneViewModel, phone: String) {
        viewModel.fetchSmsCode(phone, false)
        waitFor { viewModel.fetchSmsResult.value != null }
        viewModel.loginBySms(phone, AuthEndpoints.state(server).smsCode(phone))
        waitFor { viewModel.loginResult.value != null }
    }

    @Test
    fun phoneLoginCountsDownAndKeepsTheSession() {
        val viewModel = LoginPhoneViewModel()
        smsLogin(viewModel, "13800000001")
        assertEquals("验证码已发送", viewModel.fetchSmsResult.value!!.tip)
        assertTrue(viewModel.fetchSmsResult.value!!.leftSeconds in 55..60)
        val result = viewModel.loginResult.value!!
        assertTrue(result.isSuccess)
        assertTrue(result.isSignUp)
        val uid = AuthEndpoints.state(server).uidOfPhone("13800000001")!!
        assertEquals(uid, CommonPref.getInstance().getLongOrDefault("last_login", 0))
        assertEquals(uid, AuthEndpoints.state(server).uidOf(LoginUtil.getToken()))
        assertEquals(LoginUtil.getToken(), AccountPref.getInstance(uid).getString("token"))

        val again = LoginPhoneViewModel()
        smsLogin(again, "13800000001")
        assertFalse(again.loginResult.value!!.isSignUp)
    }

    @Test
    fun malformedPhoneAndWrongCodeGetTheirMessages() {
        val viewModel = LoginPhoneViewModel()
        viewModel.fetchSmsCode("1380000", false)
        waitFor { viewModel.fetchSmsResult.value != null }
        assertEquals("手机号格式不正确", viewModel.fetchSmsResult.value!!.tip)
        viewModel.loginBySms("13800000002", "")
        waitFor { viewModel.loginResult.value != null }
        assertFalse(viewModel.loginResult.value!!.isSuccess)
        assertEquals("验证码错误", viewModel.loginResult.value!!.tip)
    }

    @Test
    fun weChatCodeFromTheEntryActivityLogsInOrAsksForAPhone() {
        val api = WxAuthApi()
        api.register()
        var code: String? = null
        api.authorize().subscribe({ code = it }, {})
        Robolectric.buildActivity(WXEntryActivity::class.java, wxResponse("code-1")).setup()
        waitFor { code == "code-1" }
        api.unregister()

        val viewModel = WXLoginViewModel()
        viewModel.loginByWX(code!!, "wx_manifest_app_id")
        waitFor { viewModel.wxAuthLiveData.value != null }
        val authData: WXAuthData = viewModel.wxAuthLiveData.value!!
        assertNotNull(authData.openId)
    }

    @Test
    fun savedSessionIsRestoredAtStartAndLogoutOrAnExpiredTokenClearsIt() {
        smsLogin(LoginPhoneViewModel(), "13800000003")
        val token = LoginUtil.getToken()
        LoginUtil.setToken("")
        assertTrue(loginService.isLogin())
        assertEquals(token, LoginUtil.getToken())

        loginService.logout()
        waitFor { AuthEndpoints.state(server).uidOf(token) == null }
        assertEquals("", LoginUtil.getToken())
        assertFalse(LoginUtil.isLoggedIn())

        LoginUtil.setToken(token)
        val client = OkHttpClientProvider.getClient(0)
        val response = client.newCall(Request.Builder().url("${server.url()}/api/udb/getprofile")
            .post(okhttp3.RequestBody.create(null, "")).header("X-Auth-Token", token).build()).execute()
        assertEquals(401, response.code())
        assertEquals("", LoginUtil.getToken())
    }

    private fun wxResponse(code: String): Intent {
        val resp = SendAuth.Resp()
        resp.code = code
        resp.errCode = 0
        val bundle = Bundle()
        resp.toBundle(bundle)
        val content = "weixin://sendresp"
        val sdkVersion = 0x27000D41
        return Intent(org.robolectric.RuntimeEnvironment.getApplication(), WXEntryActivity::class.java)
            .putExtras(bundle)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", sdkVersion)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
    }
}
