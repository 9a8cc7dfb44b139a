/*
 * Seeds a seller with stage, income and order figures and a bound agent. It then hosts the profile
 * fragment and checks the figures, the level text and the operation grid it shows. Unlike the
 * other screen tests, it only resets the server and closes no screens afterwards.
 */
package com.cymerio.qassistant

import com.cymerio.auth.waitUntil
import com.cymerio.auth.signIn
import com.cymerio.qassistant.ui.profile.ProfileFragment
import com.cymerio.server.AssistantEndpoints
import com.cymerio.server.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
    }

    @Test
    fun theTabShowsIncomeLevelAgentAndTheGridForTheStage() {
        val uid = signIn(server, "13800000002")
        val state = AssistantEndpoints.state(server)
        state.seller(uid).apply {
            stage = 50
            // totalmi 123450 is expected to show as ¥ 1234.5, i.e. the value divided by 100 with
            // one decimal.
            totalmi = 123450
            orders = 12
            todayorders = 3
        }
        state.bindAgent(uid, 7, "星河千盟")

        val tab = ProfileFragment.newInstance()
        val activity = host(tab)
        // The fragment is hosted on its own, outside the tab bar, so the tab selection that loads
        // its data is called by hand.
        tab.onTabSelected()
        waitUntil(what = "the agent name") { activity.texts().contains("星河千盟") }
        waitUntil(what = "the income") { activity.findViewById<android.widget.TextView>(R.id.tvTotalNum).text.toString() == "12" }
        // This snapshot is taken before the grid wait, and the level text is asserted from it.
        val texts = activity.texts()
        assertEquals("¥ 1234.5", activity.findViewById<android.widget.TextView>(R.id.tvCumulativeIncome).text.toString())
        assertEquals("3", activity.findViewById<android.widget.TextView>(R.id.tvTodayNum).text.toString())
        // A formal seller (stage 50) who leads no agent: fans, posters and materials.
        waitUntil(what = "the operation grid") { activity.texts().contains("粉丝管理") }
        assertTrue(activity.texts().containsAll(listOf("邀请海报", "我的素材")))
        assertFalse(activity.texts().contains("团队管理"))
        assertTrue(texts.contains("正式会员，了解升级规则"))
    }
}
