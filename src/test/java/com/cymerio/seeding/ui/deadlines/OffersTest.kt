/*
 * Checks the offers on the home tab under Robolectric, signed in as one user on a shared server
 * reset before each test. The flash-sale screen is checked for the running sale's goods, the
 * switch to the coming sale, and which session it asks the server for when two sales run at once.
 * The banner and try-out upgrade tests open MainActivity and take a child fragment of the home
 * tab. They then follow the intents started from it with nextStarted. Goods lists are read through
 * `names`, which lays a list out before reading its rows.
 */
package com.cymerio.seeding.ui.deadlines

import com.cymerio.auth.signIn
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cymerio.auth.app
import com.cymerio.auth.closeScreens
import com.cymerio.auth.dialogOf
import com.cymerio.auth.freshScreens
import com.cymerio.auth.launch
import com.cymerio.auth.nextStarted
import com.cymerio.auth.root
import com.cymerio.auth.routeIntent
import com.cymerio.auth.waitUntil
import com.cymerio.qassistant.MainActivity
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.banner.BannerFragment
import com.cymerio.seeding.ui.material.NewMaterialTabMainFragment
import com.cymerio.seeding.ui.upgrade.TryOutUpgradeFragment
import com.cymerio.seeding.ui.upgrade.dialog.AddMentorDialog
import com.cymerio.server.MaterialEndpoints
import com.cymerio.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Offers on the home tab: flash sales, banners and the try-out seller's upgrade. */
@RunWith(RobolectricTestRunner::class)
class OffersTest {

    private val server = StandInServer.shared()
    private var uid = 0L

    @Before
    fun setUp() {
        server.reset()
        freshScreens()
        uid = signIn(server, "13800000022")
    }

    @After
    fun tearDown() = closeScreens()

    @Test
    fun panicBuyShowsTheSaleOnNowAndSwitchesToTheComingOne() {
        // The route string is used exactly as the screen registers it.
        val screen = launch<PanicBuyActivity>(routeIntent("/buy/panicNuy"))
        waitUntil(20_000) { names(screen.findViewById(R.id.recyclerView)) == listOf("保温杯", "帆布包") }

        screen.findViewById<View>(R.id.rlComingSoon).performClick()
        waitUntil(20_000) { names(screen.findViewById(R.id.recyclerView)) == listOf("防晒霜") }
        // After the switch, the last goods query must name session 32, the coming sale.
        assertEquals("32", server.lastCall("operation/queryFlashSellSessionGoods").param("id"))
        // The coming sale's header replaced the running one's.
        assertEquals(1, screen.findViewById<android.widget.FrameLayout>(R.id.frameLayout).childCount)
    }

    @Test
    fun twoSalesOnAtOnceShowTheLastOne() {
        // Leaves the running session, drops every type 1 session and adds session 33 with the same
        // times and a price for goods 204, so two sales run at once.
        MaterialEndpoints.state(server).sessions.apply {
            val on = first { it.type == 2 }
            removeIf { it.type == 1 }
            add(MaterialEndpoints.Session(33, 2, on.start, on.end).apply { prices[204] = 4900 })
        }
        val screen = launch<PanicBuyActivity>(routeIntent("/buy/panicNuy"))
        waitUntil(20_000) { names(screen.findViewById(R.id.recyclerView)) == listOf("防晒霜") }
        // With two running sessions, the goods query names 33, the one added last.
        assertEquals("33", server.lastCall("operation/queryFlashSellSessionGoods").param("id"))
    }

    @Test
    fun bannerClickOpensTheGoods() {
        val home = homeChild(BannerFragment::class.java)
        val pager = home.requireView().findViewById<ViewPager>(R.id.asvpBanner)
        // The pager must have both banners and at least one child view laid out before the first
        // banner can be tapped.
        waitUntil(20_000) { pager.adapter?.count == 2 && pager.childCount > 0 }
        // Drains intents started while loading, so the search below sees only what the click
        // started.
        while (nextStarted() != null) Unit

        pager.getChildAt(0).performClick()
        // Skips started intents until one opens the class that /goods/details routes to.
        val opened = generateSequence { nextStarted() }.first { it.component?.className == routeIntent("/goods/details").component!!.className }
        assertEquals(201, opened.getIntExtra("goodsId", 0))
    }

    @Test
    fun tryOutSellerSeesTheUpgradeProgressAndCopiesTheMentorsContact() {
        // Two buyers are stored for this user, which the progress shows as "2/5".
        MaterialEndpoints.state(server).buyers[uid] = listOf("买家甲", "买家乙")
        MaterialEndpoints.state(server).mentors[uid] = "mentor_wx_01"
        val upgrade = homeChild(TryOutUpgradeFragment::class.java)
        val progress = upgrade.requireView().findViewById<TextView>(R.id.tvUpgradeProgress)
        waitUntil(20_000) { progress.text.toString() == "2/5" }
        assertEquals(View.VISIBLE, upgrade.requireView().findViewById<View>(R.id.rlTryOutUpgradeProgress).visibility)

        upgrade.requireView().findViewById<View>(R.id.btnTryOutGoShare).performClick()
        // The recommendation screen is found by class-name suffix and launched from the intent the
        // share button started.
        val novice = launch<FragmentActivity>(generateSequence { nextStarted() }.first { it.component?.className?.endsWith("NoviceShareRecommendActivity") == true })
        // The trial recommendations: the goods still in stock.
        waitUntil(20_000) { names(novice.findViewById(R.id.rvTryOutRecommend)) == listOf("保温杯", "帆布包", "防晒霜") }

        novice.findViewById<View>(R.id.btnAdd).performClick()
        waitUntil(20_000) {
            // The dialog's text is filled in after the server is asked for the mentor's contact,
            // so the wait polls until it matches.
            novice.dialogOf(AddMentorDialog::class.java)?.root?.findViewById<TextView>(R.id.tvMentorWeChat)?.text?.toString() == "mentor_wx_01"
        }
        novice.dialogOf(AddMentorDialog::class.java)!!.root.findViewById<View>(R.id.btnAddMentorWeChat).performClick()
        // Tapping the add button copies the contact to the clipboard, and the copied text is what
        // gets compared.
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("mentor_wx_01", clip.getItemAt(0).text.toString())
    }

    /** A child of the home tab, as the main screen shows it. */
    private fun <T : Fragment> homeChild(type: Class<T>): T {
        val main = launch<MainActivity>(Intent(app, MainActivity::class.java))
        val home = main.supportFragmentManager.fragments.first { it is NewMaterialTabMainFragment }
        return type.cast(home.childFragmentManager.fragments.first { type.isInstance(it) })!!
    }

    private fun names(list: RecyclerView): List<String> {
        // A width of exactly 720 and a height of at most 4000 make the list create and bind rows
        // without a real window, so its children can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, list.measuredHeight)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tvGoodsName)?.text?.toString() }
    }
}
