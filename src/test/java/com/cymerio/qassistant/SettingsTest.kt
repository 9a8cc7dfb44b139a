/*
 * Covers the about screen's version text and logging out from settings through its confirm dialog.
 * It also checks how the environment screen's radio choice changes the host that the host provider
 * returns. The server is reset and screens freshened before each test, but no screens are closed
 * afterwards. The environment test puts back the host override property it clears.
 */
package com.cymerio.qassistant

import com.cymerio.auth.signIn
import android.content.Intent
import com.cymerio.component.auth.LoginUtil
import com.cymerio.http.EnvSetting
import com.cymerio.http.HostOverride
import com.cymerio.qassistant.http.LaikeHostProvider
import com.cymerio.qassistant.ui.about.AboutActivity
import com.cymerio.qassistant.ui.settings.EnvSettingsActivity
import com.cymerio.qassistant.ui.settings.SettingsActivity
import com.cymerio.server.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
        com.cymerio.auth.freshScreens()
    }

    @Test
    fun aboutShowsTheAppVersion() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertTrue(about.texts().contains("小千助手 v2.0.1"))
    }

    // Settings and the environment screen ask the seeding area's service (/seeding/service) on
    // start.
    @Test
    fun settingsLogOut() {
        signIn(server, "13800000005")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

        // The click only opens a confirm dialog; logout runs on its confirm button, which is found
        // in the latest dialog shown.
        settings.window.decorView.viewWithText("退出登录")!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.window!!.decorView.viewWithText("确定")!!.performClick()
        assertFalse(LoginUtil.isLoggedIn())
        // The started login screen is read from the application's shadow, not from the settings
        // activity's.
        val login = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.cymerio.auth.ui.LoginPlatformActivity", login.component!!.className)
    }

    @Test
    fun theEnvironmentChoiceIsTheOneTheHostsRead() {
        val env = Robolectric.buildActivity(EnvSettingsActivity::class.java).setup().get()
        val local = System.getProperty(HostOverride.PROPERTY)
        try {
            // Clearing the property leaves the provider to go by the radio choice alone, and the
            // finally block restores the value read before.
            System.clearProperty(HostOverride.PROPERTY)
            env.findViewById<android.widget.RadioButton>(R.id.ev_dev).performClick()
            assertEquals("https://www.app-api.example/api/", LaikeHostProvider().getHost())
            env.findViewById<android.widget.RadioButton>(R.id.ev_release).performClick()
            assertEquals("https://www.shop-api.example/api/", LaikeHostProvider().getHost())
            // Release is env type 0, so after the last click the stored setting is the release
            // one.
            assertEquals(0, EnvSetting.getEnvType())
        } finally {
            System.setProperty(HostOverride.PROPERTY, local)
        }
    }
}
