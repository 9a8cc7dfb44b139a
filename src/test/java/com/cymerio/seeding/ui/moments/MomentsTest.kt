package com.cymerio.seeding.ui.moments

import androidx.lifecycle.ViewModelProviders
import com.cymerio.seeding.ui.moments.viewmodel.MomentsDetailsViewModel
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.auth.closeScreens
import com.cymerio.auth.dialogOf
import com.cymerio.auth.freshScreens
import com.cymerio.auth.launch
import com.cymerio.auth.nextStarted
import com.cymerio.auth.routeIntent
import com.cymerio.auth.signIn
import com.cymerio.auth.waitUntil
import com.cymerio.component.task.ITaskTipServer
import com.cymerio.component.wx.ICloudWxService
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.auth.startedOf
import com.cymerio.qassistant.ui.task.dialog.GoLoginWxDialog
import com.cymerio.qassistant.ui.wxauth.LoginWXActivity
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.dialog.LoginConfirmDialogFragment
import com.cymerio.seeding.ui.moments.dialog.UserDialogFragment
import com.cymerio.seeding.ui.moments.dialog.UserListDialogFragment
import com.cymerio.seeding.ui.sendassitant.model.TagUsers
import com.cymerio.server.MomentsEndpoints
import com.cymerio.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MomentsTest {

    /**
     * The server object is shared by every test class, so setUp resets it before each test.
     */
    private val server = StandInServer.shared()
    /**
     * Id returned by signIn for the signed-in account; authorCardFollowsTheAuthor reads the
     * server's follows map under this key.
     */
    private var uid = 0L

    @Before
    fun setUp() {
        // Reset comes before signIn so that the sign-in is made against the fresh server state.
        server.reset()
        freshScreens()
        uid = signIn(server, "13800000016")
        // These three settings make the seller count as bound, authorized and online;
        // aSellerNotLoggedInToCloudWeChatIsSentToItsLoginFromASample turns only authorization back
        // off.
        WxBindUtil.setWxId("wx_seller")
        WxBindUtil.setAuthorized(true)
        WxBindUtil.setOnline(true)
    }

    @After
    fun tearDown() = closeScreens()

    /** The screen's row at a position once it is laid out. */
    private fun RecyclerView.row(position: Int): android.view.View {
        // A view holder exists only once the list has bound that position, so this waits before
        // the !! below; the !! would throw on an unbound row.
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Reads the text of the TextView with that id under this view; it throws a null pointer
     * exception if no view has the id.
     */
    private fun android.view.View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** MomentsDetailsActivity takes the cloud WeChat service when it is made. */
    private fun openList(time: String): MomentsDetailsActivity {
        // When no ICloudWxService is registered, the test is skipped here instead of failing
        // inside the activity's creation.
        assumeTrue("needs /cloudwx/service", ARouter.getInstance().navigation(ICloudWxService::class.java) != null)
        // The time extra picks which send slot the list loads; the same value passed again later
        // opens the same slot.
        val activity = launch<MomentsDetailsActivity>(routeIntent("/moments/list") {
            withString("time", time)
            withString("from", "web")
        })
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Allows up to 20 seconds for the first server load, so that later row() calls have rows
        // to lay out.
        waitUntil(20_000) { (list.adapter?.itemCount ?: 0) > 0 }
        return activity
    }

    @Test
    fun momentsListShowsTheSlotOfItsTimeAndAnEditReloadsTheWebPage() {
        // state.first() is used as the time of the slot; the test calls it again after the edit to
        // reopen that slot.
        val state = MomentsEndpoints.state(server)
        val activity = openList(state.first())
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Two moments of that slot (the third is at another time) and the result footer.
        assertEquals(3, list.adapter!!.itemCount)
        // Shows position over total for the slot's moments, so "1/2" means the first of two.
        assertEquals("1/2", activity.findViewById<TextView>(R.id.positionTv).text.toString())
        assertEquals("早安，今天上新纯棉T恤", list.row(0).text(R.id.descTv))
        val desc = list.row(0).findViewById<TextView>(R.id.descTv)
        // The text is changed while the field has focus, and focus is then cleared; the test
        // relies on that focus change to submit the edit.
        desc.requestFocus()
        desc.text = "早安，新品纯棉T恤"
        desc.clearFocus()
        waitUntil { list.row(0).text(R.id.descTv) == "早安，新品纯棉T恤" }
        // The screen has handled the server's answer to the edit (not only the server got it).
        waitUntil { ViewModelProviders.of(activity).get(MomentsDetailsViewModel::class.java).textUpdateStateLive.value != null }
        activity.finish()
        // generateSequence stops at the first null, so this drains every started intent queued so
        // far into a list.
        val started = generateSequence { nextStarted() }.toList()
        // The failure message lists each started action and class, showing what was started in
        // place of the RELOAD action.
        assertTrue(started.joinToString { "${it.action} ${it.component?.className}" }, started.any { it.action == "com.cymerio.jsbridge.action.RELOAD" })
        // The list opened again reads the edited text back from the server.
        val reopened = openList(state.first()).findViewById<RecyclerView>(R.id.recyclerView)
        // The reopened list's first row must come back from the server with the edited text, not
        // the original.
        assertEquals("早安，新品纯棉T恤", reopened.row(0).text(R.id.descTv))
    }

    @Test
    fun femaleMomentsShowEachMomentWithItsGoods() {
        val activity = launch<FemaleMomentsActivity>(routeIntent("/moments/female"))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits up to 20 seconds for exactly the two moments that positionTv then counts as its
        // total.
        waitUntil(20_000) { list.adapter?.itemCount == 2 }
        assertEquals("1/2", activity.findViewById<TextView>(R.id.positionTv).text.toString())
        val row = list.row(0)
        assertEquals("女神的周末穿搭", row.text(R.id.descTv))
        // goodsNumber shows how many goods the first moment carries, here 2.
        assertEquals("2", row.text(R.id.goodsNumber))
    }

    @Test
    fun sampleTextIsCachedAndPostedToWeChatMoments() {
        val activity = launch<MomentsSampleActivity>(routeIntent("/moments/samples"))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil(20_000) { list.adapter?.itemCount == 2 }
        assertEquals("早安文案：新的一天从一件好T恤开始", list.row(0).text(R.id.descTv))
        activity.findViewById<TextView>(R.id.sendBtn).performClick()
        // The send button opens a confirmation dialog fragment; its view is ready only after the
        // main looper runs, hence the wait.
        waitUntil { activity.dialogOf(LoginConfirmDialogFragment::class.java)?.view != null }
        val dialog = activity.dialogOf(LoginConfirmDialogFragment::class.java)!!
        assertEquals("确认发布朋友圈", dialog.requireView().text(R.id.tvConfirmTip))
        // This check sits after the dialog assertions, so those still run; only the posting part
        // is skipped when the task tip service is not registered.
        assumeTrue("needs /task/taskTipServer", ARouter.getInstance().navigation(ITaskTipServer::class.java) != null)
        dialog.requireView().findViewById<TextView>(R.id.btnLoginConfirm).performClick()
        // The list is fetched once and then polled, so the wait depends on the server appending
        // posts to this same list.
        val posts = MomentsEndpoints.state(server).snsPosts
        waitUntil { posts.isNotEmpty() }
        assertEquals("早安文案：新的一天从一件好T恤开始", posts[0].get("content").asString)
        assertEquals("${server.url()}/img/101-1.png", posts[0].get("paths").asString)
    }

    @Test
    fun recipientsSheetShowsTheTagsAndAddsRecipients() {
        val state = MomentsEndpoints.state(server)
        val activity = openList(state.first())
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.row(0).findViewById<TextView>(R.id.send2UsersTv).performClick()
        waitUntil { activity.dialogOf(UserListDialogFragment::class.java)?.view != null }
        val sheet = activity.dialogOf(UserListDialogFragment::class.java)!!
        val tabs = sheet.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)
        // Three tabs: the all tab and one per tag, each with its count in parentheses.
        waitUntil { tabs.tabCount == 3 }
        assertEquals(listOf("全部(2)", "同事(1)", "客户(2)"), (0 until 3).map { tabs.getTabAt(it)!!.text.toString() })
        // The summary counts the moment's two current recipients.
        assertEquals("共2个人可见", sheet.requireView().text(R.id.userNumTitleTv))
        val added = arrayListOf(TagUsers("u3", "小张", "同事"))
        // Hands the sheet a picker result directly, with request code 11 and the chosen users
        // under "result", as the user picker would return it.
        sheet.onActivityResult(11, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("result", added))
        // touser is a semicolon-joined id list; the picked u3 is appended after the stored u1 and
        // u2.
        waitUntil { state.moment("m1").touser == "u1;u2;u3" }
        // The row shows the recipients' names comma-joined, in the same order as the ids.
        waitUntil { list.row(0).text(R.id.send2UsersTv) == "小王,小李,小张" }
        assertEquals("共3个人可见", sheet.requireView().text(R.id.userNumTitleTv))
    }

    @Test
    fun theRecipientTappedInTheSheetIsTheOneDeleted() {
        val state = MomentsEndpoints.state(server)
        val activity = openList(state.first())
        activity.findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById<TextView>(R.id.send2UsersTv).performClick()
        waitUntil { activity.dialogOf(UserListDialogFragment::class.java)?.view != null }
        val sheet = activity.dialogOf(UserListDialogFragment::class.java)!!.requireView()
        val users = sheet.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { users.adapter?.itemCount == 2 }
        // Tapping a recipient marks it selected, which is what enables the delete button checked
        // next.
        users.row(0).findViewById<TextView>(R.id.tagUser).performClick()
        assertTrue(users.row(0).findViewById<TextView>(R.id.tagUser).isSelected)
        val delete = sheet.findViewById<android.view.View>(R.id.deleteBtn)
        assertTrue(delete.isEnabled)
        delete.performClick()
        // Deleting the first row, u1, leaves only u2 stored.
        waitUntil { state.moment("m1").touser == "u2" }
        // A second change in the same open sheet starts from the list the first one stored.
        activity.dialogOf(UserListDialogFragment::class.java)!!.onActivityResult(11, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("result", arrayListOf(TagUsers("u3", "小张", "同事"))))
        // The result is u2;u3 and not u1;u2;u3, which shows the add started from the list stored
        // by the delete.
        waitUntil { state.moment("m1").touser == "u2;u3" }
        waitUntil { sheet.text(R.id.userNumTitleTv) == "共2个人可见" }
    }

    @Test
    fun aMomentWithoutRecipientsTakesItsFirstOnes() {
        val state = MomentsEndpoints.state(server)
        // Blanking all three recipient fields turns m3 into a moment with no recipients.
        state.moment("m3").apply { touser = ""; tolabel = ""; tousertitle = "" }
        // m3's own send time opens its slot, where it is the first row.
        val activity = openList(state.moment("m3").sendTime)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.row(0).findViewById<TextView>(R.id.send2UsersTv).performClick()
        waitUntil { activity.dialogOf(UserListDialogFragment::class.java)?.view != null }
        val sheet = activity.dialogOf(UserListDialogFragment::class.java)!!
        val tabs = sheet.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)
        // With no recipients, the sheet shows a single tab.
        waitUntil { tabs.tabCount == 1 }
        sheet.onActivityResult(11, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("result", arrayListOf(TagUsers("u2", "小李", "客户"))))
        // With nothing stored, the picked user becomes the whole list, with no leading separator.
        waitUntil { state.moment("m3").touser == "u2" }
    }

    @Test
    fun authorCardFollowsTheAuthor() {
        val activity = openList(MomentsEndpoints.state(server).first())
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val author = list.row(0).findViewById<TextView>(R.id.authorTv)
        assertEquals("美美", author.text.toString())
        author.performClick()
        waitUntil { activity.dialogOf(UserDialogFragment::class.java)?.view != null }
        val card = activity.dialogOf(UserDialogFragment::class.java)!!.requireView()
        val follow = card.findViewById<TextView>(R.id.followBtn)
        // The follow button is waited on until it is enabled before it is clicked.
        waitUntil { follow.isEnabled }
        assertEquals("关注", follow.text.toString())
        follow.performClick()
        // follows is keyed by the signed-in uid from setUp; the click must add "a1" to that
        // account's set.
        waitUntil { MomentsEndpoints.state(server).follows[uid]?.contains("a1") == true }
    }

    @Test
    fun aSellerNotLoggedInToCloudWeChatIsSentToItsLoginFromASample() {
        // Only authorization is turned off; the id and online state from setUp stay, so sending
        // reaches the login tip and not another branch.
        WxBindUtil.setAuthorized(false)
        val activity = launch<MomentsSampleActivity>(routeIntent("/moments/samples"))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil(20_000) { list.adapter?.itemCount == 2 }
        activity.findViewById<TextView>(R.id.sendBtn).performClick()
        // what names the awaited state in the failure message; the tip is a plain dialog, so it is
        // read through ShadowDialog and not dialogOf.
        waitUntil(what = "the task tip's order tip") { ShadowDialog.getLatestDialog() is GoLoginWxDialog }
        val tip = ShadowDialog.getLatestDialog() as GoLoginWxDialog
        assertTrue(tip.isShowing)
        tip.findViewById<TextView>(R.id.btnGoLogin).performClick()
        // Clicking go-login must start LoginWXActivity, which startedOf looks up among the started
        // activities.
        waitUntil(what = "the cloud WeChat login") { startedOf(LoginWXActivity::class.java) != null }
    }
}
