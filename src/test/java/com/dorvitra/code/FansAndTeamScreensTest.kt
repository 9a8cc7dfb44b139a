package com.dorvitra.code

import com.cymerio.auth.freshScreens
import com.cymerio.auth.nextStarted
import com.cymerio.auth.waitUntil
import com.cymerio.auth.signIn
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.server.GoodsEndpoints
import com.cymerio.server.StandInServer
import com.dorvitra.code.ui.MyFansActivity
import com.dorvitra.code.ui.MyTeamActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FansAndTeamScreensTest {

    private val server = StandInServer.shared()
    private var uid = 0L

    @Before
    fun setUp() {
        server.reset()
        uid = signIn(server, "13800000002")
        val state = GoodsEndpoints.state(server)
        // Earnings are whole numbers that the screen divides by 100: this 1200 plus the next
        // seller's 300 is shown as ¥15.
        state.addSeller(uid, 30001, "阿花", 30).apply { todayOrderCount = 2; todayEarn = 1200; currentMonthEarn = 5000 }
        state.addSeller(uid, 30002, "阿草", 50).apply { todayOrderCount = 1; todayEarn = 300; currentMonthEarn = 800 }
        // 30003 has no orders or earnings today, so it adds nothing to today's totals.
        state.addSeller(uid, 30003, "金牌阿木", 60).apply { currentMonthEarn = 90000; lastMonthEarn = 70000 }
        // This seller is a fan of 30003 rather than of the user, so it appears only when that team
        // is opened by id.
        state.addSeller(30003, 30004, "阿木的粉丝", 30).apply { todayOrderCount = 4; todayEarn = 2500 }
    }

    private fun RecyclerView.row(position: Int): View {
        // Gives the list a 720x1280 size so it binds rows; without that step
        // findViewHolderForAdapterPosition returns null and the !! throws.
        measure(0, 0); layout(0, 0, 720, 1280)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun myFansShowsCountsAndEachFan() {
        val activity = Robolectric.buildActivity(MyFansActivity::class.java, Intent()).setup().get()
        val total = activity.findViewById<TextView>(R.id.tvMyFansTotalNum)
        // The total counts the three direct fans; the fourth seller belongs to 30003.
        waitUntil(what = "fan counts") { total?.text?.toString() == "3" }
        assertEquals("2", activity.findViewById<TextView>(R.id.tvFormalFansNum).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil(what = "fans") { list.adapter!!.itemCount == 3 }
        val row = list.row(1)
        assertEquals("阿草", row.findViewById<TextView>(R.id.tvFansName).text.toString())
        assertEquals("注册时间：2026-11-01", row.findViewById<TextView>(R.id.tvRegisterTime).text.toString())
    }

    @Test
    fun myTeamShowsTabsStatsAndMembersAndTheHelpDialogCloses() {
        val activity = Robolectric.buildActivity(MyTeamActivity::class.java, Intent()).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabTeam)
        waitUntil(what = "team tab labels") { tabs.getTabAt(0)?.text == "团队小千(2人)" }
        assertEquals("金牌团队(1个)", tabs.getTabAt(1)?.text)
        val pager = activity.findViewById<View>(R.id.pagerTeamContent)
        // Today's orders are 2 + 1 from the first two fans, with 30003 adding 0.
        assertEquals("3", pager.findViewById<TextView>(R.id.tvTodayOrderNum).text.toString())
        // 1200 + 300 = 1500, which is divided by 100 and shown as ¥15.
        assertEquals("¥15", pager.findViewById<TextView>(R.id.tvTodayEarn).text.toString())

        activity.findViewById<View>(R.id.btnTeamHelp).performClick()
        // The dialog is added under the tag MyTeamDialog, and tapping its button must remove it
        // again.
        waitUntil(what = "help dialog") { activity.supportFragmentManager.findFragmentByTag("MyTeamDialog") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("MyTeamDialog") as androidx.fragment.app.DialogFragment
        dialog.requireView().findViewById<View>(R.id.btnDialogTeamUnderstand).performClick()
        waitUntil(what = "help dialog closed") { activity.supportFragmentManager.findFragmentByTag("MyTeamDialog") == null }
    }

    @Test
    fun aGoldTeamIdShowsThatLeadersTeam() {
        val intent = Intent().putExtra("teamId", "30003")
        val activity = Robolectric.buildActivity(MyTeamActivity::class.java, intent).setup().get()
        assertNotNull(activity.appActionBar)
        assertEquals("金牌团队小千", activity.findViewById<TextView>(com.cymerio.ui.R.id.action_bar_title).text.toString())
        val tabs = activity.findViewById<TabLayout>(R.id.tabTeam)
        waitUntil(what = "gold team tab labels") { tabs.getTabAt(0)?.text == "团队小千(1人)" }
        val list = activity.findViewById<View>(R.id.pagerTeamContent).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil(what = "gold team members") { list.adapter!!.itemCount == 1 }
        assertEquals("阿木的粉丝", list.row(0).findViewById<TextView>(R.id.tvOrderFansName).text.toString())
        // The group request must ask for 30003, the id from the intent, rather than for the
        // signed-in user.
        assertEquals("30003", server.lastCall("seller/getSellerGroupOrderDetails").query["uid"])
        freshScreens()
        list.row(0).performClick()
        // Tapping a member opens the web sale list for that member's uid.
        assertEquals("${server.url()}/webh5/#/seller/saleList?uid=30004", nextStarted()!!.getStringExtra("url"))
    }
}
