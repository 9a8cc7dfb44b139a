/*
 * Follows a push message from the Umeng agent through the app. The message must reach the push
 * service's subscribers, a click on it must open MainActivity, and the uid alias must be set on
 * login and cleared on logout. Login and logout are announced by posting events on the default
 * EventBus. The test then polls the agent's aliases until they follow those events.
 */
package com.cymerio.services

import com.cymerio.auth.waitUntil
import com.cymerio.auth.signIn
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.auth.event.LoginSuccessEvent
import com.cymerio.component.auth.event.LogoutEvent
import com.cymerio.component.push.BodyCustom
import com.cymerio.component.push.IPushService
import com.cymerio.qassistant.MainActivity
import com.cymerio.server.StandInServer
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.junit.Assert.assertEquals
import org.greenrobot.eventbus.EventBus
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
    }

    @Test
    fun messageReachesSubscribersClickOpensMainAndAliasFollowsLogin() {
        val app = RuntimeEnvironment.getApplication()
        val agent = PushAgent.getInstance(app)
        waitUntil(20_000) { true }
        val received = ARouter.getInstance().navigation(IPushService::class.java).observeCustomMessages().test()
        // The custom field carries JSON with a type and data, which the service must parse into
        // BodyCustom(type, data).
        val message = UMessage().apply { custom = """{"type":0,"data":"https://h5.example/act"}""" }

        agent.deliverNotificationMessage(message)
        received.assertValue(BodyCustom(0, "https://h5.example/act"))

        agent.deliverNotificationClick(message)
        // A click must start MainActivity with the link and the tab passed as extras.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals("https://h5.example/act", opened.getStringExtra("key_url"))
        // The default here is 0, so only an explicit tab of 1 passes.
        assertEquals(1, opened.getIntExtra("key_tab", 0))

        val uid = signIn(server, "13800000002")
        EventBus.getDefault().post(LoginSuccessEvent(uid))
        // The alias is stored under the type uid, holding the uid as a string.
        waitUntil(20_000) { agent.getAliases("uid") == setOf(uid.toString()) }
        LoginUtil.setToken("")
        EventBus.getDefault().post(LogoutEvent(uid))
        // After the logout event, no uid alias may remain.
        waitUntil(20_000) { agent.getAliases("uid").isEmpty() }
    }
}
