package com.cymerio.qassistant

import com.cymerio.auth.waitUntil
import com.cymerio.auth.signIn
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.auth.app
import com.cymerio.auth.closeScreens
import com.cymerio.auth.freshScreens
import com.cymerio.auth.launch
import com.cymerio.auth.startedOf
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.qassistant.ui.wxauth.LoginWXActivity
import com.cymerio.server.AgentEndpoints
import com.cymerio.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudWxTest {

    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
        freshScreens()
    }

    @After
    fun tearDown() = closeScreens()

    @Test
    fun scanningTheQrCodeLogsTheAssistantWeChatIn() {
        val uid = signIn(server, "13800000021")
        WxBindUtil.saveWxInfo("", "", "", false, false, false)
        // Under Robolectric, navigation only records the start; launch then builds the page from
        // that recorded intent.
        ARouter.getInstance().build("/wxauth/loginwx").navigation(app)
        val page = launch<LoginWXActivity>(startedOf(LoginWXActivity::class.java)!!)

        // No account yet: the page asks for a QR login and waits for the scan.
        waitUntil(20_000, "the QR login") { server.lastCall("wx/confirmlogin") != null }
        val qrCode = page.findViewById<android.widget.ImageView>(R.id.iv_login_qr_code)
        assertEquals(View.VISIBLE, qrCode.visibility)
        // The code's picture, square as the server draws it.
        waitUntil(20_000, "the QR picture") { (qrCode.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap != null }
        val picture = (qrCode.drawable as android.graphics.drawable.BitmapDrawable).bitmap
        assertEquals(picture.width, picture.height)
        val state = AgentEndpoints.state(server)
        // Plays the user scanning the most recent QR session with a WeChat id and nickname, which
        // the page then picks up from the server.
        state.scan(state.lastSession(), "wx_helper", "小千助手")

        waitUntil(20_000, "the page to close") { page.isFinishing }
        assertTrue(WxBindUtil.isOnline())
        assertEquals("wx_helper", WxBindUtil.getWxId())
        assertEquals(1, state.accounts(uid)[0].binded)
    }
}
