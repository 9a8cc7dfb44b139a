/*
 * Checks the home tab's lists and the older goods tabs under Robolectric, signed in on a shared
 * server reset before each test. The new home tab is opened inside MainActivity, while the older
 * tab fragment and the share result dialog are added to a bare AppCompatActivity, which is torn
 * down in a `finally` block. Pages are taken from the pager adapter's fragment list. Goods names
 * are read by laying out each list at a fixed size, so the order the server sends decides what the
 * assertions compare.
 */
package com.cymerio.seeding.ui.material

import com.cymerio.auth.signIn
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.auth.app
import com.cymerio.auth.clickRow
import com.cymerio.auth.closeScreens
import com.cymerio.auth.freshScreens
import com.cymerio.auth.dialogOf
import com.cymerio.auth.launch
import com.cymerio.auth.nextStarted
import com.cymerio.auth.root
import com.cymerio.auth.routeIntent
import com.cymerio.howugo.ui.goods.GoodsDetailsActivity
import com.cymerio.seeding.ui.material.model.ArticleModel
import com.cymerio.seeding.ui.model.GoodsSumInfo
import com.cymerio.seeding.ui.model.SpuInfo
import com.cymerio.auth.waitUntil
import com.cymerio.qassistant.MainActivity
import com.cymerio.seeding.R
import com.google.android.material.tabs.TabLayout
import com.cymerio.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RobolectricTestRunner

/** The home tab (/material/newTabMain) and the older goods tabs. */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest {

    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
        freshScreens()
        signIn(server, "13800000021")
    }

    @After
    fun tearDown() = closeScreens()

    @Test
    fun homeTabShowsItsFiveTabsAndEachTabsGoods() {
        val main = launch<MainActivity>(Intent(app, MainActivity::class.java))
        val home = main.supportFragmentManager.fragments.first { it is NewMaterialTabMainFragment }
        val tabs = home.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // Each tab title sits in its custom view, so the titles come from tvMaterialTabTitle
        // rather than from the tab text.
        assertEquals(listOf("今日推荐", "热销", "爆品", "新品", "高佣"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tvMaterialTabTitle).text.toString() })
        // The first tab's goods load asynchronously, so the wait polls until the names match in
        // order.
        waitUntil(20_000) { goodsNames(page(home, 0)) == listOf("保温杯", "帆布包", "蓝牙耳机") }

        // 热销: its goods by sales, most first (each name after the tab's tag image).
        home.requireView().findViewById<ViewPager>(R.id.tabViewPager).currentItem = 1
        waitUntil(20_000) { goodsNames(page(home, 1)) == listOf("防晒霜", "帆布包", "保温杯") }

        // A goods of the feed opens its details, from the same catalogue.
        while (nextStarted() != null) Unit
        // Row 0 of the second tab is the goods the details check expects by name below.
        page(home, 1)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView).clickRow(0, R.id.rlGoodsContent)
        // Launches the details screen from the first started intent that targets
        // GoodsDetailsActivity.
        val details = launch<GoodsDetailsActivity>(generateSequence { nextStarted() }.first { it.component?.className == GoodsDetailsActivity::class.java.name })
        waitUntil(20_000) { details.findViewById<TextView>(R.id.tvInfo).text.toString() == "防晒霜" }
        // Only the start of the price is checked.
        assertTrue(details.findViewById<TextView>(R.id.priceTv).text.startsWith("¥79"))
    }

    @Test
    fun olderTabsShowFeaturedAndTodaysHotSale() {
        // The route is expected to return a Fragment, and the cast fails the test if it does not.
        val tabMain = ARouter.getInstance().build("/material/tabMain").navigation() as Fragment
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        try {
            // commitNow attaches the fragment at once, so its child fragments can be searched
            // straight away.
            host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, tabMain).commitNow()
            val fragments = tabMain.childFragmentManager
            // The featured list shows all four goods in the server's order; `firstOrNull` lets the
            // wait poll until that child exists.
            waitUntil(20_000) { goodsNames(fragments.fragments.firstOrNull { it is FeaturedHotSaleFragment }) == listOf("保温杯", "帆布包", "蓝牙耳机", "防晒霜") }

            // The pager sits in the host's view tree, so it is found through the activity.
            host.get().findViewById<ViewPager>(R.id.vpMainGwcContent).currentItem = 1
            // The second page lists the same four goods in a different order.
            waitUntil(20_000) { goodsNames(fragments.fragments.firstOrNull { it is TodayHotSaleFragment }) == listOf("防晒霜", "帆布包", "保温杯", "蓝牙耳机") }
        } finally {
            // Runs even when an assertion fails, so the host activity is always torn down.
            host.pause().stop().destroy()
        }
    }

    @Test
    fun shareResultCardShowsTheGoodsAndOpensIt() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        try {
            val article = ArticleModel("zc1", "7", "好物推荐", "", null, "", 0, null, spuId = 201)
            // Goods 201 with prices 5900 and 6900, which the card below shows as "¥59-69".
            val goods = GoodsSumInfo(SpuInfo(201, "保温杯", ""), 5900, 6900, 820, 40, 300, 300, 500, 500)
            Share2WxResultDialog.newInstance(article, goods, "tab1").show(host.get().supportFragmentManager, "share")
            waitUntil { host.get().dialogOf(Share2WxResultDialog::class.java) != null }
            val card = host.get().dialogOf(Share2WxResultDialog::class.java)!!.root
            assertEquals("保温杯", card.findViewById<TextView>(R.id.goodsNameTv).text.toString())
            assertEquals("¥59-69", card.findViewById<TextView>(R.id.goodsPriceTv).text.toString())
            // Drains earlier intents, so the search below finds the one the card click starts.
            while (nextStarted() != null) Unit

            card.findViewById<View>(R.id.goodsLayout).performClick()
            val opened = generateSequence { nextStarted() }.first { it.component?.className == routeIntent("/goods/details").component!!.className }
            assertEquals(201, opened.getIntExtra("goodsId", 0))
            // The tab name given to newInstance is passed to the details screen as "from_tab".
            assertEquals("tab1", opened.getStringExtra("from_tab"))
        } finally {
            host.pause().stop().destroy()
        }
    }

    /**
     * Reads the page straight from the adapter's tabFragments, so the entry can be null until that
     * page is created.
     */
    private fun page(home: Fragment, index: Int): Fragment? =
        (home.requireView().findViewById<ViewPager>(R.id.tabViewPager).adapter as com.cymerio.seeding.ui.material.adapter.NewMaterialTabMainAdapter).tabFragments[index]

    /** The goods names a goods list shows, in order (without the spaces a tab's tag image takes). */
    private fun goodsNames(fragment: Fragment?): List<String> {
        // Returns an empty list while the fragment, its view or the list is absent, so waits keep
        // polling instead of throwing.
        val list = fragment?.view?.findViewById<RecyclerView>(R.id.recyclerView) ?: return emptyList()
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, list.measuredHeight)
        // Trimming drops the spaces left before a name for the tab's tag image.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tvGoodsName)?.text?.toString()?.trim() }
    }
}
