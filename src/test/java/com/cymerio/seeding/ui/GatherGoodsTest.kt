/*
 * Tests the gather-goods screen, which lists the goods that a coupon or an activity applies to. It
 * is reached two ways: from a goods page's coupon dialog, and straight from its route with
 * activity extras. Each test signs in a user in setUp. tearDown closes screens and clears the
 * token in both the login service and LoginUtil, so the next test starts signed out.
 */
package com.cymerio.seeding.ui

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.auth.clickRow
import com.cymerio.auth.closeScreens
import com.cymerio.auth.dialogOf
import com.cymerio.auth.freshScreens
import com.cymerio.auth.launch
import com.cymerio.auth.routeIntent
import com.cymerio.auth.signIn
import com.cymerio.auth.startedOf
import com.cymerio.auth.text
import com.cymerio.auth.waitUntil
import com.cymerio.component.auth.ILoginService
import com.cymerio.component.auth.LoginUtil
import com.cymerio.howugo.ui.coupon.CouponActivityDialogFragment
import com.cymerio.howugo.ui.goods.GoodsDetailsActivity
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.gather.GatherGoodsActivity
import com.cymerio.seeding.ui.gather.adapter.JoinOrderGoodsAdapter
import com.cymerio.server.MaterialShareEndpoints
import com.cymerio.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GatherGoodsTest {

    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
        freshScreens()
        signIn(server, "13900000081")
    }

    @After
    fun tearDown() {
        closeScreens()
        ARouter.getInstance().navigation(ILoginService::class.java).clearToken("")
        LoginUtil.setToken("")
    }

    /**
     * Reads the spu names from the adapter's data rather than its rows, so the list need not be
     * laid out for the checks.
     */
    private fun GatherGoodsActivity.goodsNames(): List<String> {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        return (list.adapter as JoinOrderGoodsAdapter).goods.map { it.spuinfo.name }
    }

    @Test
    fun aCouponsGoodsButtonListsTheGoodsItAppliesToAndSearchNarrowsThem() {
        val details = launch<GoodsDetailsActivity>(routeIntent("/goods/details") { withInt("goodsId", 23939) })
        waitUntil { details.text(R.id.tvInfo) == "纯棉短袖T恤" }
        details.findViewById<android.view.View>(R.id.couponEnter).performClick()
        waitUntil { details.dialogOf(CouponActivityDialogFragment::class.java)?.view != null }
        val coupons = details.dialogOf(CouponActivityDialogFragment::class.java)!!.requireView()
        // Row 0's goods button starts the gather screen for that coupon, and the screen is then
        // built from the started intent.
        coupons.findViewById<RecyclerView>(R.id.rvCouponList).clickRow(0, R.id.goodsBtn)

        val screen = launch<GatherGoodsActivity>(startedOf(GatherGoodsActivity::class.java)!!)
        waitUntil { screen.goodsNames().isNotEmpty() }
        assertEquals("店铺券：满50元减10元", screen.text(R.id.tvCouponTitle))
        assertEquals(listOf("纯棉T恤", "运动短裤"), screen.goodsNames())

        // Setting the text alone does not search; the IME search action triggers it, and the list
        // is expected to narrow to the one matching name.
        screen.findViewById<EditText>(R.id.searchInput).apply { setText("棉") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { screen.goodsNames().size == 1 }
        assertEquals(listOf("纯棉T恤"), screen.goodsNames())
    }

    @Test
    fun aFixedPriceActivityOpensWithoutCouponExtrasAndListsTheActivitysGoods() {
        // Scopes are keyed by the condition string the screen is expected to send; mapping
        // activity 7 to goods 102 decides what the list shows.
        MaterialShareEndpoints.state(server).scopes["activity_id='7'"] = listOf(102)
        val screen = launch<GatherGoodsActivity>(routeIntent("/gather/gatherGoods") {
            // The route carries activity extras only, with activityType 2, so the title comes from
            // activityTitle rather than from a coupon.
            withString("activityTitle", "任选3件99元").withString("activityId", "7").withInt("activityType", 2)
        })
        waitUntil { screen.goodsNames().isNotEmpty() }
        assertEquals("任选3件99元", screen.text(R.id.tvCouponTitle))
        assertEquals(listOf("棉麻衬衫"), screen.goodsNames())
    }
}
