package com.cymerio.qassistant

import com.cymerio.auth.waitUntil
import com.cymerio.auth.signIn
import android.view.View
import com.cymerio.auth.closeScreens
import com.cymerio.auth.freshScreens
import com.cymerio.auth.launch
import com.cymerio.auth.routeIntent
import com.cymerio.qassistant.ui.message.AgentCenterActivity
import com.cymerio.qassistant.ui.message.GoldGroupMembersActivity
import com.cymerio.qassistant.ui.message.GoldGroupMessageActivity
import com.cymerio.qassistant.ui.message.MessageContentActivity
import com.cymerio.qassistant.ui.message.MessageMainFragment
import com.cymerio.server.AssistantEndpoints
import com.cymerio.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagesTest {

    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
        freshScreens()
    }

    @After
    fun tearDown() = closeScreens()

    @Test
    fun aChatOpensFromTheListAndIsRead() {
        val uid = signIn(server, "13800000001")
        val state = AssistantEndpoints.state(server)
        state.receiveMessage(uid, "20001", "小王", "这款还有货吗")
        // The single notice is what the systemMsgCount badge is expected to show as 1.
        state.addNotice(uid, "活动通知", "周末有活动")

        val tab = MessageMainFragment.newInstance()
        val activity = host(tab)
        waitUntil(what = "the conversation") { activity.texts().contains("小王") }
        assertTrue(activity.texts().contains("这款还有货吗"))
        assertEquals("1", activity.findViewById<android.widget.TextView>(R.id.systemMsgCount).text.toString())

        // The text view itself may have no click listener, so this walks up from it through its
        // parents and clicks the first view that has one.
        generateSequence(activity.window.decorView.viewWithText("小王")) { it.parent as? View }
            .first { it.hasOnClickListeners() }.performClick()
        // Robolectric records the started activity instead of creating it, so the intent is taken
        // from the shadow and the chat screen is built from it by hand below.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MessageContentActivity::class.java.name, intent.component!!.className)

        val chat = Robolectric.buildActivity(MessageContentActivity::class.java, intent).setup().get()
        waitUntil(what = "the chat history") { chat.texts().contains("这款还有货吗") }
        assertTrue(chat.texts().contains("小王"))
        // The uid param of the last history call proves the chat screen asked for the right
        // conversation, and the unread count of zero proves that opening it marked the chat read.
        assertEquals("20001", server.lastCall("msg/queryusermsg").param("uid"))
        assertEquals(0, state.chat(uid, "20001")!!.unread)
    }

    @Test
    fun theAgentCentreAndAGoldGroupsMessagesAndMembersOpenFromTheirRoutes() {
        val uid = signIn(server, "13800000005")
        val state = AssistantEndpoints.state(server)
        state.bindAgent(uid, 9001, "星河千盟")
        state.postFromAgent(9001, "本周上新")
        val group = state.addGroup(9001, "金牌一组")
        state.joinGroup(uid, group, "小美")
        state.postToGroup(group, "组长", "今晚开会")

        val centre = launch<AgentCenterActivity>(routeIntent("/agent/msgcenter") { withLong("agent_id", 9001).withString("agent_name", "星河千盟") })
        waitUntil(what = "the agent's message") { centre.texts().contains("本周上新") }
        // Group id and name come from the seeded group, so both group routes point at the one the
        // user joined.
        val messages = launch<GoldGroupMessageActivity>(routeIntent("/group/messages") { withLong("group_id", group.id).withString("group_name", group.name) })
        waitUntil(what = "the group's message") { messages.texts().contains("今晚开会") }
        val members = launch<GoldGroupMembersActivity>(routeIntent("/group/members") { withLong("group_id", group.id).withString("group_name", group.name) })
        waitUntil(what = "the members") { members.texts().contains("小美") }
        // The screen sets its own content; its bar still shows the count and its back icon closes it.
        waitUntil(what = "the member count in the title") { members.texts().contains("团队成员(1人)") }
        members.findViewById<View>(R.id.action_bar_back).performClick()
        assertTrue(members.isFinishing)
    }
}
