package com.cymerio.seeding.ui.sendassitant

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.component.seeding.SpuExtra
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.seeding.R
import com.cymerio.server.AuthEndpoints
import com.cymerio.server.StandInServer
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoodsSheetAndSearchTest {

    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
        val phone = "13800000007"
        val http = OkHttpClient()
        // The response is closed unread; the request is made only so that the server holds a code
        // for this phone.
        http.newCall(Request.Builder().url("${server.url()}/api/auth/smscode?mobile_phone=$phone").build()).execute().close()
        val code = AuthEndpoints.state(server).smsCode(phone)
        val body = FormBody.Builder().add("mobile_phone", phone).add("sms_code", code).build()
        val login = http.newCall(Request.Builder().url("${server.url()}/api/auth/login").post(body).build()).execute()
        // The authToken from the login answer becomes LoginUtil.token, which the screens under
        // test then use.
        LoginUtil.token = JSONObject(login.body()!!.string()).getString("authToken")
        WxBindUtil.setWxId("wx_seller")
    }

    private fun waitUntil(condition: () -> Boolean) {
        // 200 tries 25 ms apart gives about five seconds before the final check.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        // One last idle and check after the loop, so a miss fails with a message instead of
        // passing silently.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("condition not reached", condition())
    }

    private fun names(list: RecyclerView): List<String> {
        // The list is measured at 720 wide and at most 1280 high, then laid out by hand so its
        // children exist; only rows that fit in that height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, 1280)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.goodsNameTv).text.toString() }
    }

    @Test
    fun goodsSheetShowsEachGoodsOnce() {
        val activity = Robolectric.buildActivity(CreateArticleActivity::class.java, Intent()).setup().get()
        // The first two goods share the same SpuExtra and name and differ only in their image
        // paths; the third is a different item.
        val goods = listOf(
            SeedingGoods("/a.png", SpuExtra(101, 3900, 5900, 100, 800), "纯棉T恤", "/img/101-1.png"),
            SeedingGoods("/b.png", SpuExtra(101, 3900, 5900, 100, 800), "纯棉T恤", "/img/101-2.png"),
            SeedingGoods("/c.png", SpuExtra(103, 2900, 3900, 100, 500), "运动短裤", "/img/103-1.png")
        )
        val sheet = ArticleGoodsListDialog.newInstance(goods, 13, 16)
        sheet.show(activity.supportFragmentManager, "goods")
        shadowOf(Looper.getMainLooper()).idle()
        val root = sheet.requireView()
        val title = root.findViewById<TextView>(R.id.titleTv)
        // The title counts 2, not 3: the two goods with the same SpuExtra count once.
        assertEquals("商品(2)", title.text.toString())
        val list = root.findViewById<RecyclerView>(R.id.recyclerView)
        // The list also shows the repeated goods once, in their first-seen order.
        assertEquals(listOf("纯棉T恤", "运动短裤"), names(list))

    }

    @Test
    fun aNewKeywordSearchesFromTheFirstPage() {
        val activity = Robolectric.buildActivity(SearchGoodsActivity::class.java, Intent()).setup().get()
        val keyEt = activity.findViewById<EditText>(R.id.keyEt)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Setting the text alone starts the search; nothing is clicked.
        keyEt.setText("短裤")
        waitUntil { names(list) == listOf("运动短裤") }
        keyEt.setText("棉")
        // The second keyword's three results replace the first keyword's result rather than being
        // appended after it.
        waitUntil { names(list) == listOf("纯棉T恤", "棉麻衬衫", "纯棉短袖T恤") }
    }
}
