package com.cymerio.seeding.ui

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.auth.click
import com.cymerio.auth.clickRow
import com.cymerio.auth.closeScreens
import com.cymerio.auth.freshScreens
import com.cymerio.auth.launch
import com.cymerio.auth.routeIntent
import com.cymerio.auth.signIn
import com.cymerio.auth.startedOf
import com.cymerio.auth.text
import com.cymerio.auth.waitUntil
import com.cymerio.component.auth.ILoginService
import com.cymerio.component.auth.LoginUtil
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.publish.CreateMaterialActivity
import com.cymerio.server.AccountEndpoints
import com.cymerio.server.SeedingEndpoints
import com.cymerio.server.StandInServer
import com.google.android.material.tabs.TabLayout
import com.google.android.flexbox.FlexboxLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The material screens: the user's own materials per label, and a goods' materials by other users. */
@RunWith(RobolectricTestRunner::class)
class MaterialScreensTest {

    private val server = StandInServer.shared()
    /**
     * A getter, so each use reads the state of the server as it is after reset, not a value
     * captured when the test object was made.
     */
    private val state get() = SeedingEndpoints.state(server)

    @Before
    fun setUp() {
        server.reset()
        freshScreens()
    }

    @After
    fun tearDown() {
        closeScreens()
        ARouter.getInstance().navigation(ILoginService::class.java).clearToken("")
        LoginUtil.setToken("")
    }

    /** The list of the pager's page at the position, once the page is made. */
    private fun FragmentActivity.page(position: Int): RecyclerView {
        // This is the tag FragmentPagerAdapter gives its pages, built from the view pager id and
        // position, so it finds a page only if the pager uses that adapter.
        val tag = "android:switcher:${R.id.view_pager}:$position"
        waitUntil { supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return supportFragmentManager.findFragmentByTag(tag)!!.view!!.findViewById(R.id.recyclerView)
    }

    /**
     * Zero while the adapter is unset, so the waits can compare counts before the list is ready.
     */
    private val RecyclerView.count get() = adapter?.itemCount ?: 0

    @Test
    fun myMaterialListsOwnMaterialsUnderAllAndALabelAndCountsACopy() {
        val uid = signIn(server, "13900000111")
        state.add(uid, "开箱记录", "102").label = "开箱"
        val mine = state.add(uid, "T恤种草", "101", "101@${server.url()}/img/101-1.png").apply { label = "种草" }
        // Two own materials and one by another user (uid + 1): the all page should show 2, and the
        // label page only the own labelled one.
        state.add(uid + 1, "别人的种草", "101").label = "种草"
        val screen = launch<MyMaterialActivity>(routeIntent("/share/myMaterial"))
        val tabs = screen.findViewById<TabLayout>(R.id.tab_layout)
        waitUntil { tabs.tabCount == 5 }
        val all = screen.page(0)
        waitUntil { all.count == 2 }
        all.clickRow(0, R.id.btnCopy)
        // The copy is expected to be reported to the server; the count is read from the material's
        // server-side record.
        waitUntil { mine.copyCount == 1 }

        assertEquals("种草", tabs.getTabAt(1)!!.text)
        tabs.getTabAt(1)!!.select()
        val labelled = screen.page(1)
        waitUntil { labelled.count == 1 && labelled.findViewHolderForAdapterPosition(0) != null }
        assertEquals("T恤种草", labelled.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.tvMaterialDesc).text.toString())
    }

    @Test
    fun shareMaterialShowsAnotherUsersMaterialAndPublishBindsTheGoods() {
        val uid = signIn(server, "13900000112")
        state.add(uid + 1, "穿着舒服", "101", "101@${server.url()}/img/101-1.png").label = "种草"
        // The author's nick is seeded so that the row's source tag can name them.
        AccountEndpoints.state(server).profile(uid + 1)["nick"] = "小美"
        val screen = launch<ShareMaterialActivity>(routeIntent("/share/shareMaterial") {
            withString("spuId", "101")
            withString("from_tab", "home")
        })
        waitUntil { screen.text(R.id.tvShareGoodsName) == "纯棉T恤" }
        val list = screen.page(0)
        waitUntil { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tvMaterialDesc)?.text?.toString() == "穿着舒服" }
        val tags = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<FlexboxLayout>(R.id.flexMaterialLabel)
        // The source tag is expected as the last child of the label flexbox.
        assertEquals("来源：小美", (tags.getChildAt(tags.childCount - 1) as TextView).text.toString())

        screen.window.decorView.click(R.id.btnPublish)
        // Publishing is expected to pass the shared spu id as bind_spu_id; 0 is only the default
        // returned when the extra is missing.
        assertEquals(101, startedOf(CreateMaterialActivity::class.java)!!.getIntExtra("bind_spu_id", 0))
    }
}
