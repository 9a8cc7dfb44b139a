package com.cymerio.seeding.ui

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.auth.click
import com.cymerio.auth.clickRow
import com.cymerio.auth.closeScreens
import com.cymerio.auth.freshScreens
import com.cymerio.auth.launch
import com.cymerio.auth.routeIntent
import com.cymerio.auth.signIn
import com.cymerio.component.auth.ILoginService
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.seeding.R
import com.cymerio.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.cymerio.seeding.ui.search.SearchActivity as GoodsSearchActivity

@RunWith(RobolectricTestRunner::class)
class SearchAndMaterialTest {

    private val server = StandInServer.shared()
    private var uid = 0L

    @Before
    fun setUp() {
        server.reset()
        freshScreens()
        uid = signIn(server, "13900000072")
    }

    @After
    fun tearDown() {
        closeScreens()
        ARouter.getInstance().navigation(ILoginService::class.java).clearToken("")
        LoginUtil.setToken("")
    }

    @Test
    fun picturesAreBoundToTheGoodsFoundBySearch() {
        val screen = launch<SearchActivity>(routeIntent("/seeding/search") {
            withSerializable("list", arrayListOf("/sdcard/a.png", "/sdcard/b.png"))
        })
        screen.findViewById<EditText>(R.id.keyEt).setText("短裤")
        screen.window.decorView.click(R.id.searchBtn)
        screen.findViewById<RecyclerView>(R.id.recyclerView).clickRow(0, R.id.bindBtn)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val pics = shadowOf(screen).resultIntent.getParcelableArrayListExtra<SeedingGoods>("list")!!
        assertEquals(listOf("/sdcard/a.png", "/sdcard/b.png"), pics.map { it.localPath })
        assertEquals(listOf("运动短裤", "运动短裤"), pics.map { it.goodsName })
        assertEquals(103, pics[0].spuExtra!!.spuId)
    }

    @Test
    fun goodsSearchForAMaterialReturnsTheChosenGoods() {
        val screen = launch<GoodsSearchActivity>(routeIntent("/search/goods") { withBoolean("addMaterial", true) })
        val input = screen.findViewById<EditText>(R.id.searchInput)
        input.setText("衬衫")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = screen.findViewById<View>(R.id.resultContainer).findViewById<RecyclerView>(R.id.recyclerView)
        results.clickRow(0, R.id.btnPublishShare)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(102, shadowOf(screen).resultIntent.getIntExtra("bind_spu_id", 0))
    }
}
