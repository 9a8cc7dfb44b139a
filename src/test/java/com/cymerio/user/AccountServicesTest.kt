package com.cymerio.user

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.certify.ICertifyService
import com.cymerio.component.user.IUserService
import com.cymerio.server.AccountEndpoints
import com.cymerio.server.StandInServer
import com.cymerio.user.remote.AccountRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountServicesTest {

    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
        val phone = "13900000001"
        server.calls()
        val sms = okhttp3.OkHttpClient()
        sms.newCall(okhttp3.Request.Builder().url("${server.url()}/api/auth/smscode?mobile_phone=$phone").build()).execute().close()
        val code = com.cymerio.server.AuthEndpoints.state(server).smsCode(phone)
        val body = sms.newCall(okhttp3.Request.Builder().url("${server.url()}/api/auth/login?mobile_phone=$phone&sms_code=$code").build())
            .execute().body()!!.string()
        LoginUtil.setToken(com.google.gson.JsonParser.parseString(body).asJsonObject.get("authToken").asString)
    }

    @org.junit.After
    fun tearDown() {
        LoginUtil.setToken("")
    }

    @Test
    fun profileLoadsAndANickChangeIsSaved() {
        AccountRepository.updateNick("小王").blockingFirst()
        val user = ARouter.getInstance().navigation(IUserService::class.java).observeUserInfo().blockingFirst()
        assertEquals("小王", user.nick)
        assertEquals("13900000001", user.phone)
        assertEquals("小王", AccountEndpoints.state(server).profile(user.uid).get("nick"))
    }

    @Test
    fun certifyStateIsNotPassedBeforeACheck() {
        assertFalse(ARouter.getInstance().navigation(ICertifyService::class.java).observeCertifyState().blockingFirst())
    }
}
