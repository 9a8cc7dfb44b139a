package com.cymerio.qassistant

import com.cymerio.auth.waitUntil
import com.cymerio.auth.signIn
import android.content.Intent
import com.cymerio.qassistant.ui.message.MessageMainFragment
import com.cymerio.qassistant.ui.profile.ProfileFragment
import com.cymerio.server.StandInServer
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
    }

    @Test
    fun keyTabSelectsATabAndTheBottomBarSwitches() {
        signIn(server, "13800000003")
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("key_tab", 1)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val main = controller.get()
        waitUntil(what = "the message tab") { main.supportFragmentManager.fragments.any { it is MessageMainFragment && it.isVisible } }
        assertTrue(main.findViewById<android.view.View>(R.id.message).isSelected)

        main.findViewById<android.view.View>(R.id.simple_mine).performClick()
        waitUntil(what = "the profile tab") { main.supportFragmentManager.fragments.any { it is ProfileFragment && it.isVisible } }

        controller.newIntent(Intent(main, MainActivity::class.java).putExtra("key_tab", 1))
        waitUntil(what = "back on messages") { main.supportFragmentManager.fragments.any { it is MessageMainFragment && it.isVisible } }
        // Closing the screen stops its news loop, which would otherwise poll through later tests.
        controller.pause().stop().destroy()
    }
}
