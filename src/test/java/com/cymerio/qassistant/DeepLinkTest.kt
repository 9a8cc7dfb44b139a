package com.cymerio.qassistant

import com.cymerio.auth.waitUntil
import com.cymerio.auth.signIn
import android.content.Intent
import android.net.Uri
import com.cymerio.component.auth.LoginUtil
import com.cymerio.qassistant.ui.BottomDialogFragment
import com.cymerio.qassistant.ui.message.SystemMessageActivity
import com.cymerio.server.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
    }

    @Test
    fun aXiaoqianLinkOpensItsRouteThroughTheDispatcher() {
        val app = RuntimeEnvironment.getApplication()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("xiaoqian://navigation/message/systemMessage"))
        // Resolved from the manifest's intent filters, so this fails if the scheme isn't declared
        // for the dispatcher.
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals("com.cymerio.qassistant.ui.UriNavigateActivity", target)

        // Setup takes the dispatcher to resumed, and the first start it recorded must be the
        // system message screen.
        val dispatcher = Robolectric.buildActivity(Class.forName(target).asSubclass(android.app.Activity::class.java), link).setup().get()
        assertEquals(SystemMessageActivity::class.java.name, shadowOf(dispatcher).nextStartedActivity.component!!.className)
        waitUntil(what = "the dispatcher to finish") { dispatcher.isFinishing }
    }

    @Test
    fun theBackSheetLogsOut() {
        signIn(server, "13800000004")
        // An empty fragment is enough to get a hosted FragmentActivity whose fragment manager can
        // show the sheet.
        val activity = host(androidx.fragment.app.Fragment())
        BottomDialogFragment.newInstance().showDialog(activity.supportFragmentManager)
        waitUntil(what = "the sheet") { activity.supportFragmentManager.findFragmentByTag("BottomDialogFragment")?.view != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag("BottomDialogFragment") as BottomDialogFragment
        assertTrue(sheet.requireView().texts().containsAll(listOf("回到桌面", "退出登录", "取消")))
        sheet.requireView().findViewById<android.view.View>(R.id.logoutBtn).performClick()
        // The sheet is gone once its tag no longer finds it; only then is the login state read.
        waitUntil(what = "the sheet to close") { activity.supportFragmentManager.findFragmentByTag("BottomDialogFragment") == null }
        assertFalse(LoginUtil.isLoggedIn())
    }
}
