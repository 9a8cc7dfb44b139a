package com.dorvitra.code

import com.cymerio.auth.waitUntil
import com.cymerio.auth.signIn
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.server.GoodsEndpoints
import com.cymerio.server.StandInServer
import com.dorvitra.code.ui.InviteCodeNoticeActivity
import com.dorvitra.code.ui.MyInviteCodeActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InviteCodeScreensTest {

    private val server = StandInServer.shared()
    private var uid = 0L

    @Before
    fun setUp() {
        server.reset()
        uid = signIn(server, "13800000001")
        val state = GoodsEndpoints.state(server)
        state.addCode(uid, "A1B2C3")
        state.addCode(uid, "D4E5F6")
        state.addCode(uid, "G7H8I9")
        state.useCode(uid, "D4E5F6", state.addSeller(uid, 20001, "小红", 30), "2026-12-02")
    }

    @Test
    fun myInviteCodesListsUnusedCodesCountsTabsAndCopiesACode() {
        val activity = Robolectric.buildActivity(MyInviteCodeActivity::class.java, Intent()).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabInviteCode)
        // Two of the three codes are still unused and one is used, which gives the two tab counts.
        waitUntil(what = "tab counts") { tabs.getTabAt(0)?.text == "未使用(2)" }
        assertEquals("已使用(1)", tabs.getTabAt(1)?.text)
        assertEquals("1", activity.findViewById<TextView>(R.id.tvNoticeNum).text.toString())

        val list = activity.findViewById<View>(R.id.pagerInviteCodeContent).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil(what = "unused codes") { list.adapter!!.itemCount == 3 }
        // Without a measured and laid-out size the list binds no rows, and the lookup below would
        // return null.
        list.measure(0, 0); list.layout(0, 0, 720, 1280)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("G7H8I9", row.findViewById<TextView>(R.id.tvInviteCode).text.toString())
        // Copying must put the row's code on the system clipboard as the first clip item.
        row.findViewById<View>(R.id.btnCopyInviteCode).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("G7H8I9", clipboard.primaryClip!!.getItemAt(0).text.toString())

        activity.findViewById<View>(R.id.btnInviteCodeNotice).performClick()
        // The click starts the notice screen from this activity, so the intent is read from the
        // activity's shadow.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(InviteCodeNoticeActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun codeNoticesShowWhoUsedWhichCodeAndMarkThemRead() {
        val activity = Robolectric.buildActivity(InviteCodeNoticeActivity::class.java, Intent()).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil(what = "notices") { list.adapter!!.itemCount == 2 }
        list.measure(0, 0); list.layout(0, 0, 720, 1280)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The first notice is the one about the code used in setUp.
        assertEquals("邀请码使用通知", row.findViewById<TextView>(R.id.tvNoticeTitle).text.toString())
        assertEquals("小红使用了你的邀请码D4E5F6", row.findViewById<TextView>(R.id.tvNoticeContent).text.toString())
        // Showing the notices must mark the first one read in the server's state.
        assertEquals(true, GoodsEndpoints.state(server).notices(uid)[0].read)
    }
}
