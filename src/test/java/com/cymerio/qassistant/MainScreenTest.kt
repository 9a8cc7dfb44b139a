package com.cymerio.qassistant

import com.cymerio.auth.waitUntil
import com.cymerio.auth.signIn
import android.content.Intent
import com.cymerio.auth.closeScreens
import com.cymerio.auth.dialogOf
import com.cymerio.auth.freshScreens
import com.cymerio.auth.launch
import com.cymerio.auth.routeIntent
import com.cymerio.qassistant.ui.level.dialog.UpgradeDialogFragment
import com.cymerio.qassistant.ui.message.MessageMainFragment
import com.cymerio.qassistant.ui.profile.ProfileFragment
import com.cymerio.server.AgentEndpoints
import com.cymerio.server.AssistantEndpoints
import com.cymerio.server.StandInServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * One server instance is shared by every test, which is why setUp resets it instead of relying
     * on a new one.
     */
    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
        freshScreens()
    }

    @After
    fun tearDown() = closeScreens()

    @Test
    fun keyTabSelectsATabAndTheBottomBarSwitches() {
        signIn(server, "13800000003")
        // The test expects tab index 1 to show the message tab, as the wait below checks along
        // with the selected bottom-bar item.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("key_tab", 1)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val main = controller.get()
        waitUntil(what = "the message tab") { main.supportFragmentManager.fragments.any { it is MessageMainFragment && it.isVisible } }
        assertTrue(main.findViewById<android.view.View>(R.id.message).isSelected)

        main.findViewById<android.view.View>(R.id.simple_mine).performClick()
        waitUntil(what = "the profile tab") { main.supportFragmentManager.fragments.any { it is ProfileFragment && it.isVisible } }

        // The intent goes to the running activity, so the extra must switch back to messages from
        // the profile tab chosen by the click, not only at first launch.
        controller.newIntent(Intent(main, MainActivity::class.java).putExtra("key_tab", 1))
        waitUntil(what = "back on messages") { main.supportFragmentManager.fragments.any { it is MessageMainFragment && it.isVisible } }
        // Closing the screen stops its news loop, which would otherwise poll through later tests.
        controller.pause().stop().destroy()
    }

    @Test
    fun aPushOrLinkOpensTheProfileTabAtStart() {
        val uid = signIn(server, "13800000031")
        AssistantEndpoints.state(server).bindAgent(uid, 7, "星河千盟")
        val main = launch<MainActivity>(routeIntent("/app/main") { withInt("key_tab", 2) })
        waitUntil(what = "the profile tab") { main.supportFragmentManager.fragments.any { it is ProfileFragment && it.isVisible } }
        assertTrue(main.findViewById<android.view.View>(R.id.simple_mine).isSelected)
        waitUntil(what = "the profile's agent") { main.texts().contains("星河千盟") }
    }

    @Test
    fun aStagePopupAskedForAtStartIsShown() {
        val uid = signIn(server, "13800000032")
        AgentEndpoints.state(server).stagePopup(uid, 1, 12)
        val main = launch<MainActivity>(routeIntent("/app/main"))
        // The 20,000 limit gives the pop-up, staged for this uid at stage 1, time to appear after
        // the screen starts.
        waitUntil(20_000, "the stage pop-up") { main.dialogOf(UpgradeDialogFragment::class.java)?.view != null }
    }
}
