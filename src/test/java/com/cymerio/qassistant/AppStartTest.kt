/*
 * Checks how the app starts under Robolectric: the application's component start-up, the splash
 * screen's privacy consent, and that every ARouter activity route has a manifest entry. The first
 * test reads state left by application creation (ARouter providers, the interceptors on client 0,
 * the push handler) and then advances the main looper past the delayed start. The last test reads
 * ARouter's internal Warehouse by reflection, merging the routes already loaded with the groups
 * not yet loaded.
 */
package com.cymerio.qassistant

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.auth.PreErrorInterceptor
import com.cymerio.auth.RefreshTokenInterceptor
import com.cymerio.auth.TokenExpiredInterceptor
import com.cymerio.component.auth.ILoginService
import com.cymerio.framework.pref.CommonPref
import com.cymerio.http.AddHeadersInterceptor
import com.cymerio.http.ComposeInterceptor
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.qassistant.http.WxNeedAuthInterceptor
import com.cymerio.qassistant.splash.SplashActivity
import com.cymerio.qassistant.ui.about.dialog.PrivacyDialogFragment
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.cymerio.wx.WxPlatformApp
import com.umeng.message.PushAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun componentAppsStartInOrderAndRoutesAreFound() {
        val app = RuntimeEnvironment.getApplication() as XiaoQianApp
        // ARouter.init ran (AppMainModule) and found the generated routes and providers.
        assertNotNull(ARouter.getInstance().navigation(ILoginService::class.java))
        // AuthApp rebuilt client 0 before AppMainModule added its interceptors to that client's
        // compose interceptor: both sets are there only in that order.
        val interceptors = OkHttpClientProvider.getClient(0).interceptors()
        assertTrue(interceptors.any { it is PreErrorInterceptor })
        assertTrue(interceptors.any { it is RefreshTokenInterceptor })
        assertTrue(interceptors.any { it is TokenExpiredInterceptor })
        // Compared by class and position, so the two must be the last entries and in this order;
        // any interceptors composed before them are ignored.
        val composed = (interceptors.first { it is ComposeInterceptor } as ComposeInterceptor).interceptors
        assertEquals(listOf(WxNeedAuthInterceptor::class.java, AddHeadersInterceptor::class.java), composed.takeLast(2).map { it.javaClass })
        // PushApp registered its handlers with the push SDK.
        assertNotNull(PushAgent.getInstance(app).messageHandler)
        // The delayed start runs after 5 s: WxPlatformApp then reads its id from the manifest.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        assertEquals("wx_manifest_app_id", WxPlatformApp.appId)
    }

    @Test
    fun splashAsksForPrivacyConsentThenMovesOn() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Started with the launcher intent; setup takes the splash to resumed, and idling lets it
        // show its consent dialog under the tag privacy.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = splash.supportFragmentManager.findFragmentByTag("privacy") as PrivacyDialogFragment
        val message = dialog.requireView().findViewById<TextView>(R.id.msgTv).text.toString()
        assertTrue(message.contains("《用户协议》") && message.contains("《隐私政策》"))

        dialog.requireView().findViewById<TextView>(R.id.okBtn).performClick()
        // A short 200 ms idle lets the consent be saved and the splash finish; only the presence
        // of agreeApp is checked, not its value.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS)
        assertTrue(CommonPref.getInstance().contains("agreeApp"))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun everyRoutedActivityIsDeclared() {
        val app = RuntimeEnvironment.getApplication()
        // On a phone an undeclared activity throws ActivityNotFoundException when its route starts it.
        // ARouter moves a group's routes from groupsIndex to routes when the group is first used.
        val warehouse = Class.forName("com.alibaba.android.arouter.core.Warehouse")
        fun field(name: String) = warehouse.getDeclaredField(name).apply { isAccessible = true }.get(null) as Map<*, *>
        val routes = HashMap<String, RouteMeta>()
        @Suppress("UNCHECKED_CAST")
        routes.putAll(field("routes") as Map<String, RouteMeta>)
        // Groups not used yet are only in groupsIndex, so each group class is built and loads its
        // routes into the same map; a path already present is overwritten by the group's entry.
        field("groupsIndex").values.forEach { ((it as Class<*>).getConstructor().newInstance() as IRouteGroup).loadInto(routes) }
        val activities = routes.values.filter { it.type == RouteType.ACTIVITY }
        // Guards against an empty or partial lookup passing the declaration check trivially.
        assertTrue(activities.size > 30)
        // Each route's destination class is resolved as an explicit intent; a null result marks it
        // undeclared.
        val undeclared = activities.filter { app.packageManager.resolveActivity(Intent(app, it.destination), 0) == null }
        // Comparing to an empty list of strings makes a failure print the path and class of each
        // undeclared route.
        assertEquals(emptyList<String>(), undeclared.map { "${it.path} ${it.destination.name}" })
    }
}
