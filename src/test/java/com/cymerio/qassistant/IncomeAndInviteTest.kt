package com.cymerio.qassistant

import com.cymerio.auth.waitUntil
import com.cymerio.auth.signIn
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.auth.app
import com.cymerio.auth.closeScreens
import com.cymerio.auth.freshScreens
import com.cymerio.auth.launch
import com.cymerio.auth.nextStarted
import com.cymerio.auth.routeIntent
import com.cymerio.auth.text
import com.cymerio.qassistant.invite.luckypocket.LuckyBall
import com.cymerio.qassistant.invite.luckypocket.LuckyPocketActivity
import com.cymerio.qassistant.invite.poster.InputInviteCodeActivity
import com.cymerio.qassistant.invite.poster.PostersActivity
import com.cymerio.qassistant.openinstall.dialog.AddWxDialogFragment
import com.cymerio.qassistant.ui.income.IncomeActivity
import com.cymerio.qassistant.ui.income.IncomeRecordFragment
import com.cymerio.server.AccountEndpoints
import com.cymerio.server.AssistantEndpoints
import com.cymerio.server.GoodsEndpoints
import com.cymerio.server.IncomeInviteEndpoints
import com.cymerio.server.StandInServer
import com.fm.openinstall.OpenInstall
import com.fm.openinstall.model.AppData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IncomeAndInviteTest {

    private val server = StandInServer.shared()
    /**
     * A getter, so each use reads the server's state as it is after the reset.
     */
    private val invites get() = IncomeInviteEndpoints.state(server)

    @Before
    fun setUp() {
        server.reset()
        freshScreens()
    }

    @After
    fun tearDown() = closeScreens()

    @Test
    fun theIncomePageShowsWhatCanBeCashedAndTheRetailLog() {
        val uid = signIn(server, "13800000021")
        // The test expects ownmi 5000 to show as 50 yuan on the cashable line, so that line
        // follows ownmi in hundredths, not totalmi.
        AssistantEndpoints.state(server).seller(uid).apply { totalmi = 12345; ownmi = 5000 }
        invites.addIncome(uid, 2, "小红", 1200, "o1", 2)
        invites.addIncome(uid, 4, "小明", 300, "o2", 3)

        val income = launch<IncomeActivity>(routeIntent("/income/base"))
        waitUntil(20_000, "what can be cashed") { income.text(R.id.cashableTv) == "可提现 50 元" }
        // The page holds one record fragment per type; the one with type argument 2 is the retail
        // log, matching the first income's type, so the type-4 income must not show there.
        val retail = income.supportFragmentManager.fragments.filterIsInstance<IncomeRecordFragment>()
            .first { it.requireArguments().getInt("type") == 2 }
        waitUntil(20_000, "the retail log") { retail.requireView().texts().contains("小红 在千选购买商品") }
        // An income of 1200 is expected as +¥12, the same hundredths rule as the cashable line.
        assertTrue(retail.requireView().texts().containsAll(listOf("+¥12", "待发货")))
        assertFalse(retail.requireView().texts().contains("小明 在千选购买商品"))
    }

    @Test
    fun thePostersPageShowsThePostersAndTheLastFreeCode() {
        val uid = signIn(server, "13800000022")
        GoodsEndpoints.state(server).apply {
            addCode(uid, "QX10001")
            addCode(uid, "QX10002")
        }

        org.robolectric.Shadows.shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.tencent.mm"
            // WeChat is installed with the certificate ShareTest keeps, so the share call can
            // address it.
            signatures = arrayOf(android.content.pm.Signature(com.cymerio.services.ShareTest.WECHAT_CERTIFICATE))
        })
        val posters = launch<PostersActivity>(routeIntent("/invite/posters"))
        waitUntil(20_000, "the invite code") { posters.text(R.id.inviteCodeTv) == "QX10002" }
        val list = posters.findViewById<RecyclerView>(R.id.posterRv)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(View.GONE, posters.findViewById<View>(R.id.noInviteCodeTv).visibility)
        // The poster's picture shows (2:3 as the server draws it, not the square placeholder), and
        // 分享海报 sends it to WeChat.
        waitUntil(20_000, "the poster picture") {
            val image = list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<android.widget.ImageView>(R.id.posterImg)
            val bitmap = (image?.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap
            // A 2:3 picture passes, e.g. 200×300 against 200*4/3 = 266, while a square 200×200
            // does not.
            bitmap != null && bitmap.height > bitmap.width * 4 / 3
        }
        // Drops the starts made while loading, so the next check only sees what sharing starts.
        while (nextStarted() != null) Unit
        posters.findViewById<View>(R.id.sharePosterTv).performClick()
        waitUntil(20_000, "WeChat asked to share") { nextStarted()?.component?.packageName == "com.tencent.mm" }
    }

    @Test
    fun withoutPostersTheShareButtonsShareNothing() {
        val uid = signIn(server, "13800000022")
        GoodsEndpoints.state(server).addCode(uid, "QX10001")
        // With the poster list cleared the server returns none, so the list stays empty.
        IncomeInviteEndpoints.state(server).posters.clear()
        val posters = launch<PostersActivity>(routeIntent("/invite/posters"))
        waitUntil(20_000, "the invite code") { posters.text(R.id.inviteCodeTv) == "QX10001" }
        assertEquals(0, posters.findViewById<RecyclerView>(R.id.posterRv).adapter!!.itemCount)
        while (nextStarted() != null) Unit
        posters.findViewById<View>(R.id.shareLinkTv).performClick()
        posters.findViewById<View>(R.id.sharePosterTv).performClick()
        // Neither share button starts anything when there is no poster.
        assertEquals(null, nextStarted())
    }

    @Test
    fun anInviteCodeShowsItsInviterAndMakesTheUserASeller() {
        val owner = signIn(server, "13800000023")
        AccountEndpoints.state(server).profile(owner)["nick"] = "邀请人小王"
        GoodsEndpoints.state(server).addCode(owner, "QX20001")
        // Signing in the second user replaces the first as the app's saved session, so that user
        // is the one who enters the code.
        val uid = signIn(server, "13800000024")

        val screen = launch<InputInviteCodeActivity>(routeIntent("/invite/input"))
        screen.findViewById<EditText>(R.id.inviteCodeEt).setText("QX20001")
        // Typing the code is enough to make the screen look it up; the test waits for both the
        // inviter's nickname and the verify button to be enabled.
        waitUntil(20_000, "the inviter") { screen.text(R.id.invitorNickTv) == "邀请人小王" && screen.findViewById<View>(R.id.verifyBtn).isEnabled }
        screen.findViewById<View>(R.id.verifyBtn).performClick()

        waitUntil(20_000, "the main screen") { nextStarted()?.component?.className == MainActivity::class.java.name }
        // single() also asserts that the owner still has exactly one code.
        val code = GoodsEndpoints.state(server).codes(owner).single()
        assertEquals(2, code.state)
        assertEquals(uid, code.usedBy.uid)
    }

    @Test
    fun anUnknownInviteCodeIsNamedWrongAndCannotBeUsed() {
        signIn(server, "13800000028")

        val screen = launch<InputInviteCodeActivity>(routeIntent("/invite/input"))
        screen.findViewById<EditText>(R.id.inviteCodeEt).setText("QX99999")
        // A code the server doesn't know gets the error tip and leaves the verify button disabled.
        waitUntil(20_000, "the error") { screen.text(R.id.tipTv) == "邀请码不正确" }
        assertFalse(screen.findViewById<View>(R.id.verifyBtn).isEnabled)
    }

    @Test
    fun theLuckyBagShowsItsHelpersAndReportsTheView() {
        val uid = signIn(server, "13800000025")
        val bag = invites.openBag(uid, 23939, "千选小助手", 3 * 3600)
        invites.help(bag, "好友甲")
        invites.help(bag, "好友乙")

        val pocket = launch<LuckyPocketActivity>(routeIntent("/invite/luckypocket"))
        // Two helpers were added, so the record counts two and the first two buyer slots show them
        // in the order they helped.
        waitUntil(20_000, "the helpers") { pocket.text(R.id.luckyRecordTv) == "已有2位好友助力" }
        assertEquals("还差3人，立即邀请", pocket.text(R.id.luckyBtn))
        assertEquals(listOf("好友甲", "好友乙"), listOf(pocket.text(R.id.buyerTv1), pocket.text(R.id.buyerTv2)))
        // Locks the report set while reading it, since reports are added as the page calls the
        // server.
        waitUntil(20_000, "the page view report") { synchronized(invites.stageReports) { "$uid:11:1" in invites.stageReports } }
    }

    @Test
    fun theLuckyBallOnTheMainScreenOpensTheBag() {
        // The home tab (/material/newTabMain) comes from the seeding area.
        assumeNotNull(ARouter.getInstance().build("/material/newTabMain").navigation())
        val uid = signIn(server, "13800000026")
        invites.openBag(uid, 23939, "千选小助手", 3600)

        val main = launch<MainActivity>(Intent(app, MainActivity::class.java))
        // The ball is added to luckyContainer once the open bag is loaded; its click starts the
        // bag page.
        waitUntil(20_000, "the lucky ball") { main.findViewById<android.view.ViewGroup>(R.id.luckyContainer).getChildAt(0) is LuckyBall }
        main.findViewById<android.view.ViewGroup>(R.id.luckyContainer).getChildAt(0).performClick()
        waitUntil(20_000, "the lucky bag page") { nextStarted()?.component?.className == LuckyPocketActivity::class.java.name }
    }

    @Test
    fun installDataOfAnInviteBindTheSellerAndAskToAddTheAgentsWeChat() {
        assumeNotNull(ARouter.getInstance().build("/material/newTabMain").navigation())
        val uid = signIn(server, "13800000027")

        val main = launch<MainActivity>(Intent(app, MainActivity::class.java))
        // Hands the app install data on the invite channel; the test then expects agent_id 8 to be
        // bound to the seller and the add-WeChat dialog to open under the tag addAgentWx.
        OpenInstall.deliverInstall(AppData().apply {
            channel = "invite"
            data = """{"agent_id":"8","wx_wc_id":"w9","recruiter_id":"r9"}"""
        })
        waitUntil(20_000, "the add-WeChat dialog") { main.supportFragmentManager.findFragmentByTag("addAgentWx") is AddWxDialogFragment }
        assertEquals("8", AssistantEndpoints.state(server).seller(uid).bindAgentId)
        // The dialog names the bound agent and copies its WeChat.
        val dialog = (main.supportFragmentManager.findFragmentByTag("addAgentWx") as AddWxDialogFragment).requireView()
        waitUntil(20_000, "the agent's name") { dialog.findViewById<android.widget.TextView>(R.id.agentNickTv).text.toString() == "晨光千盟" }
        dialog.findViewById<View>(R.id.copyBtn).performClick()
        // The copy button puts the agent's WeChat id on the system clipboard, which is read here
        // from its first item.
        val clip = (app.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).primaryClip!!
        assertEquals("chenguang_wx", clip.getItemAt(0).text.toString())
    }
}
