package com.cymerio.services

import com.cymerio.auth.waitUntil
import com.cymerio.auth.signIn
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.track.BindAgentInfo
import com.cymerio.component.track.ITrackService
import com.cymerio.framework.statstics.StatisticsReporter
import com.cymerio.server.AssistantEndpoints
import com.cymerio.server.StandInServer
import com.fm.openinstall.OpenInstall
import com.fm.openinstall.model.AppData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TrackAndReportTest {
    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
    }

    @Test
    fun installDataOfAnInviteBindsTheSellerToTheAgent() {
        val uid = signIn(server, "13800000004")
        // Subscribed before the install data is delivered below.
        val bound = ARouter.getInstance().navigation(ITrackService::class.java).getBindAgentInfo().test()

        OpenInstall.deliverInstall(AppData().apply {
            channel = "invite"
            // The JSON gives the agent id, the wx id and the recruiter id; these appear in
            // BindAgentInfo as 7, w1 and r1, next to the agent's name from the server.
            data = """{"agent_id":"7","wx_wc_id":"w1","recruiter_id":"r1"}"""
        })
        waitUntil(20_000) { bound.isTerminated }

        bound.assertValue(BindAgentInfo("7", "星河千盟", true, "r1", "w1"))
        // The server's record for the seller must now hold the bound agent.
        assertEquals("7", AssistantEndpoints.state(server).seller(uid).bindAgentId)
    }

    @Test
    fun reportedEventsReachUmengWithTheUid() {
        StatisticsReporter.setUid("10001")
        StatisticsReporter.report("share_click", mapOf("goods" to "g1"))
        // ShadowLog keeps log lines by tag, so the event is looked for among the lines logged
        // under MobclickAgent.
        val logged = ShadowLog.getLogsForTag("MobclickAgent").map { it.msg }
        // The line must name the event and contain both the given attribute and the uid set
        // earlier; on failure the message lists every logged line.
        assertTrue(logged.toString(), logged.any { it.startsWith("onEventObject share_click") && "goods=g1" in it && "uid=10001" in it })
    }
}
