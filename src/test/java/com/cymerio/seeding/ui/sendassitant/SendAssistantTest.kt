package com.cymerio.seeding.ui.sendassitant

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.cymerio.auth.resetToasts
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.sendassitant.model.TagUsers
import com.cymerio.server.AuthEndpoints
import com.cymerio.server.StandInServer
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SendAssistantTest {

    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
        val phone = "13800000006"
        val http = OkHttpClient()
        http.newCall(Request.Builder().url("${server.url()}/api/auth/smscode?mobile_phone=$phone").build()).execute().close()
        val code = AuthEndpoints.state(server).smsCode(phone)
        val body = FormBody.Builder().add("mobile_phone", phone).add("sms_code", code).build()
        val login = http.newCall(Request.Builder().url("${server.url()}/api/auth/login").post(body).build()).execute()
        // Every later request in this class, including momentsOf, sends this token unless a test
        // replaces it.
        LoginUtil.token = JSONObject(login.body()!!.string()).getString("authToken")
        WxBindUtil.setWxId("wx_seller")
        // Sending needs the bound assistant WeChat online (the cloud-WeChat service checks it).
        WxBindUtil.setOnline(true)
        // The toast throttle is static: a toast an earlier test showed moments ago would swallow
        // this test's "sent" toast.
        resetToasts()
    }

    private fun waitUntil(condition: () -> Boolean) {
        // 800 tries 25 ms apart gives about 20 seconds before the final check.
        repeat(800) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("condition not reached", condition())
    }

    /** The moments that the moments list (recommend/recommendlist) returns for an account's send slot. */
    private fun momentsOf(wxId: String, sendTime: String): JSONArray {
        // addQueryParameter encodes the values, so a send time containing spaces or colons reaches
        // the server intact.
        val url = HttpUrl.parse("${server.url()}/api/recommend/recommendlist")!!.newBuilder()
            .addQueryParameter("wxid", wxId).addQueryParameter("sendtime", sendTime).build()
        val answer = OkHttpClient().newCall(Request.Builder().url(url).header("X-Auth-Token", LoginUtil.token).build()).execute()
        // Only the first timeline entry is read; the test takes it to be the slot asked for by
        // sendtime.
        return JSONObject(answer.body()!!.string()).getJSONArray("timeline").getJSONObject(0).getJSONArray("contents")
    }

    @Test
    fun createArticleSendsTitleTimeAndRecipients() {
        val activity = Robolectric.buildActivity(CreateArticleActivity::class.java, Intent()).setup().get()
        activity.findViewById<TextView>(R.id.titleEt).setText("今日上新")
        val send = activity.findViewById<Button>(R.id.sendBtn)
        // A title alone leaves sending disabled; the button is enabled only after the time and
        // recipients are set below.
        assertTrue(!send.isEnabled)

        activity.findViewById<View>(R.id.timeLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The time dialog is found by its fragment tag "time" after the looper runs the show
        // transaction.
        val timeDialog = activity.supportFragmentManager.findFragmentByTag("time") as TimeDialogFragment
        // The 10 and 30 reappear as the "10:30:00" ending of the sent sendtime checked below.
        timeDialog.setTime(1, 10, 30)
        timeDialog.requireView().findViewById<View>(R.id.confirmBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.findViewById<TextView>(R.id.timeTv).text.isNotBlank())

        activity.findViewById<View>(R.id.userLayout).performClick()
        // Robolectric records the started activity without launching it, so the picker is read
        // back from the queue.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SelectUsersActivity::class.java.name, picker.intent.component!!.className)
        val chosen = arrayListOf(TagUsers("u1", "小王", "同事,客户"))
        // receiveResult replays the picker's own intent, so the activity gets the request code it
        // used along with the chosen user.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("result", chosen))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("小王", activity.findViewById<TextView>(R.id.userTv).text.toString())

        assertTrue(send.isEnabled)
        send.performClick()
        waitUntil { activity.isFinishing }
        // The send time is taken from the body of the last newrecommend request and used to fetch
        // that slot back from the server.
        val sendTime = JSONObject(server.lastCall("recommend/newrecommend")!!.body).getString("sendtime")
        assertTrue(sendTime.endsWith("10:30:00"))
        val moments = momentsOf("wx_seller", sendTime)
        assertEquals(1, moments.length())
        assertEquals("小王", moments.getJSONObject(0).getString("touserTitle"))
        assertEquals("今日上新", moments.getJSONObject(0).getString("desc"))
        // Reads the custom toast's text; it works because setUp reset the throttle that could
        // otherwise drop this toast.
        assertEquals("发送成功", toastText())
    }

    @Test
    fun aChosenMaterialLongerThanTheTitleLimitIsCutToIt() {
        val activity = Robolectric.buildActivity(CreateArticleActivity::class.java, Intent()).setup().get()
        // 130 characters of material arrive through a request code 11 result; the title field must
        // hold only the first 120.
        shadowOf(activity).callOnActivityResult(11, Activity.RESULT_OK, Intent().putExtra("content", "好".repeat(130)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(120, activity.findViewById<TextView>(R.id.titleEt).text.length)
    }

    @Test
    fun aFailedSendDismissesTheSpinner() {
        // The login never issued this token, so the newrecommend call is expected to fail.
        LoginUtil.token = "expired"
        val activity = Robolectric.buildActivity(CreateArticleActivity::class.java, Intent()).setup().get()
        activity.findViewById<TextView>(R.id.titleEt).setText("今日上新")
        // Sets the send time directly, one hour (3,600,000 ms) ahead, without opening the time
        // dialog.
        activity.onTimeChanged(System.currentTimeMillis() + 3_600_000)
        activity.findViewById<View>(R.id.sendBtn).performClick()
        waitUntil { server.lastCall("recommend/newrecommend") != null }
        // The failure shows a toast; by then the screen must still be open and no dialog, the
        // spinner included, still showing.
        waitUntil { ShadowToast.shownToastCount() > 0 }
        assertTrue(!activity.isFinishing)
        val dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs()
        assertTrue(dialogs.none { it.isShowing })
    }

    @Test
    fun selectUsersPagesLoadEachTagFromItsFirstUser() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectUsersActivity::class.java)
            .putExtra("removable", true)
        val activity = Robolectric.buildActivity(SelectUsersActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // Waits for three tag pages and three names on the first page before comparing them.
        waitUntil { (pager.adapter?.count ?: 0) == 3 && visibleNames(pager).size == 3 }
        assertEquals(listOf("小王", "小李", "小张"), visibleNames(pager))

        pager.currentItem = 1
        // The second page lists only its tag's users, starting from that tag's first user.
        waitUntil { visibleNames(pager) == listOf("小王", "小张") }

        // The second user on that page is the one with id u3, so confirming returns u3 only.
        pagerList(pager).getChildAt(1).findViewById<View>(R.id.tagUser).performClick()
        val confirm = activity.findViewById<Button>(R.id.confirmBtn)
        // The confirm button shows the number of selected users.
        assertEquals("确定(1)", confirm.text.toString())
        confirm.performClick()
        // The activity's result intent is read through the shadow, because nothing else receives
        // it.
        val result = shadowOf(activity).resultIntent.getParcelableArrayListExtra<TagUsers>("result")!!
        assertEquals(listOf("u3"), result.map { it.id })
    }

    private fun toastText(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.cymerio.widget.R.id.tv_content)?.text?.toString()

    private fun pagerList(pager: ViewPager): androidx.recyclerview.widget.RecyclerView {
        val adapter = pager.adapter as androidx.fragment.app.FragmentStatePagerAdapter
        // On FragmentStatePagerAdapter, instantiateItem returns the fragment already made for the
        // current page, so its laid-out list is read rather than a new one.
        val fragment = adapter.instantiateItem(pager, pager.currentItem) as androidx.fragment.app.Fragment
        return fragment.requireView().findViewById(R.id.recyclerView)
    }

    private fun visibleNames(pager: ViewPager): List<String> {
        val list = pagerList(pager)
        // The list is measured and laid out by hand, 720 wide and at most 1280 high, so that its
        // children exist; only rows that fit are named.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, 1280)
        return (0 until list.childCount).map { (list.getChildAt(it).findViewById<TextView>(R.id.tagUser)).text.toString() }
    }

    @Test
    fun materialPicturesLoadMoreStopsTheSpinner() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MaterialPictureActivity::class.java)
            .putExtra("spuId", 101).putExtra("maxNum", 2)
        val activity = Robolectric.buildActivity(MaterialPictureActivity::class.java, intent).setup().get()
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The first page counts as loaded only once the picture search was called, the refresh
        // layout is idle, and at least two pictures are shown.
        waitUntil { server.lastCall("search/zcquerypic") != null && refresh.state == RefreshState.None && (list.adapter?.itemCount ?: 0) >= 2 }
        val first = list.adapter!!.itemCount
        refresh.autoLoadMore()
        // Loading more adds exactly one picture to the first count.
        waitUntil { list.adapter!!.itemCount == first + 1 }
        assertEquals(RefreshState.None, refresh.state)
        // After that load the layout is back to None, so no spinner remains, and load more is
        // turned off.
        assertTrue(!refresh.isEnableLoadMore)
    }
}
