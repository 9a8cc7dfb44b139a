package com.cymerio.services

import android.content.pm.PackageManager
import com.cymerio.crash.BuglyCrashApp
import com.cymerio.qassistant.R
import com.cymerio.server.StandInServer
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.crashreport.CrashReport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class CrashReportTest {
    private val server = StandInServer.shared()

    @Test
    fun buglyStartsWithTheAppIdFromTheManifest() {
        // Once started, Bugly reports from its own threads for the rest of the run: its reports go
        // to the stand-in server, and any other address it tries is sent to a closed local port.
        CrashReport.setServerUrl("${server.url()}/bugly/rqd/async")
        // ProxySelector.setDefault applies to the whole process, so it stays in place for later
        // tests as well.
        ProxySelector.setDefault(LoopbackOnly)
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        // The package info's application info is replaced with one fetched with GET_META_DATA, so
        // the added BUGLY_APPID entry is stored with the reinstalled package.
        info.applicationInfo = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).apply {
            metaData.putString("BUGLY_APPID", "bugly-app-1")
        }
        shadowOf(app.packageManager).installPackage(info)

        BuglyCrashApp().onCreate(app)

        assertEquals("bugly-app-1", CrashReport.getAppID())
        assertEquals(R.layout.dialog_upgrade_layout, Beta.upgradeDialogLayoutId)
    }

    private object LoopbackOnly : ProxySelector() {
        /**
         * Loopback port 9, the closed local port named in the comment above, so connections sent
         * here fail.
         */
        private val closedPort = InetSocketAddress(InetAddress.getLoopbackAddress(), 9)

        /**
         * Loopback hosts connect directly; socket URIs go through SOCKS and every other URI
         * through HTTP, both pointed at the closed port.
         */
        override fun select(uri: URI): List<Proxy> = when {
            uri.host == "127.0.0.1" || uri.host == "localhost" -> listOf(Proxy.NO_PROXY)
            uri.scheme == "socket" -> listOf(Proxy(Proxy.Type.SOCKS, closedPort))
            else -> listOf(Proxy(Proxy.Type.HTTP, closedPort))
        }

        /**
         * Connection failures are ignored, so a refused attempt only fails that one request.
         */
        override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}
    }
}
