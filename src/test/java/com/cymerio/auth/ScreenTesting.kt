package com.cymerio.auth

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.auth.ILoginService
import com.cymerio.framework.pref.AccountPref
import com.cymerio.framework.pref.CommonPref
import com.cymerio.qassistant.R
import com.cymerio.qassistant.wxapi.WXEntryActivity
import com.cymerio.server.AuthEndpoints
import com.cymerio.server.StandInServer
import com.cymerio.widget.toast.ToastUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

val app get() = RuntimeEnvironment.getApplication()

/** Runs the main looper, its clock keeping pace with real time, until the condition holds. */
fun waitUntil(timeoutMs: Long = 15_000, what: String = "the condition", condition: () -> Boolean) {
    // The deadline is wall-clock time because the looper clock is moved by hand. Network and IO
    // threads only make progress while real time passes.
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        // Sleeping lets background threads deliver their results. Idling the same 10 ms keeps
        // delayed main-thread posts in step with that real time.
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
    // A last idle runs whatever was posted just as the condition became true, so callers see the
    // settled screen.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The intent ARouter builds for a route, as navigation() starts it. */
fun routeIntent(path: String, extras: Postcard.() -> Unit = {}): Intent {
    val postcard = ARouter.getInstance().build(path).apply(extras)
    // completion fills in the destination class and the route's extras, which build() alone leaves
    // unset.
    LogisticsCenter.completion(postcard)
    return Intent(app, postcard.destination).putExtras(postcard.extras)
}

private val launched = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

/**
 * Destroys the screens a test opened: the event bus and the login service outlive a test, and a
 * screen left open would go on answering the next test's login events.
 */
fun closeScreens() {
    // Reversed, so screens opened later are torn down before the ones they were opened from.
    for (controller in launched.reversed()) {
        // A screen that already finished can fail to pause or stop. One failure must not leave the
        // remaining screens open.
        runCatching { controller.pause().stop().destroy() }
    }
    launched.clear()
    shadowOf(Looper.getMainLooper()).idle()
}

@Suppress("UNCHECKED_CAST")
fun <T : Activity> launch(intent: Intent): T {
    // The class is read from the intent's component, so the intent must be explicit, as
    // routeIntent builds it.
    val type = Class.forName(intent.component!!.className) as Class<T>
    val controller = Robolectric.buildActivity(type, intent).also { launched.add(it) }
    // The idle after setup() lets work posted from the lifecycle callbacks run before the test
    // looks at the screen.
    val activity = controller.setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

/** The next activity the app started, or null. */
fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

/** Drains the started activities up to the first one of the given class. */
fun startedOf(type: Class<*>): Intent? {
    while (true) {
        // Every intent read here is consumed, including those of other classes passed over on the
        // way.
        val intent = nextStarted() ?: return null
        if (intent.component?.className == type.name) return intent
    }
}

/** The text of the last toast the app made (the throttle is reset so none is dropped). */
fun lastToast(): String? {
    val toast = ShadowToast.getLatestToast() ?: return null
    return toast.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString()
}

/**
 * Readies a test's application: ARouter keeps the application of the first test that started it
 * (it initialises once per JVM) and starts context-less navigations from there, so it is pointed
 * at this test's application; earlier toasts and started activities are dropped.
 */
fun freshScreens() {
    // Reflection on ARouter's internal _ARouter class. A rename of mContext there makes this throw
    // NoSuchFieldException.
    val context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
    context.isAccessible = true
    context.set(null, app)
    resetToasts()
    // Each read removes one started intent, so this empties the queue.
    while (nextStarted() != null) Unit
}

fun resetToasts() {
    ShadowToast.reset()
    // ToastUtil drops a toast shown too soon after the last one. Zeroing its time lets the next
    // test's first toast through.
    ToastUtil.lastShowTime = 0
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun View.type(id: Int, text: String) {
    findViewById<TextView>(id).text = text
}

fun View.click(id: Int) {
    assertTrue(findViewById<View>(id).performClick())
    shadowOf(Looper.getMainLooper()).idle()
}

fun <T : DialogFragment> FragmentActivity.dialogOf(type: Class<T>): T? {
    // Child fragment managers are searched too, so a dialog opened from inside a fragment is
    // found. When several match, the last added one is returned.
    fun all(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> =
        fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
    return all(supportFragmentManager).filterIsInstance(type).lastOrNull { it.isAdded }
}

val DialogFragment.root: View get() = dialog!!.window!!.decorView

fun Dialog.root(): View = window!!.decorView

/** Clicks the row of a list at the position once it is laid out. */
fun RecyclerView.clickRow(position: Int, id: Int? = null) {
    waitUntil { findViewHolderForAdapterPosition(position) != null }
    val row = findViewHolderForAdapterPosition(position)!!.itemView
    assertTrue((if (id == null) row else row.findViewById(id)).performClick())
    shadowOf(Looper.getMainLooper()).idle()
}

/** WeChat, as far as the app can see it, is installed on the phone. */
fun installWeChat() {
    // Registers a package named com.tencent.mm with the shadow package manager, so the app's
    // lookups of it succeed.
    shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.tencent.mm"
        @Suppress("DEPRECATION")
        signatures = arrayOf(android.content.pm.Signature(ByteArray(16) { it.toByte() }))
    })
}

/** WeChat hands the app the authorization code, as it does after the user agrees. */
fun weChatReturnsCode(code: String) {
    // WeChat answers only after the app asked it: the app starts waiting for the code on an IO thread.
    val subscribers = org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
    // Both the private typesBySubscriber map and the api's emitter field are read by reflection.
    // Renaming either makes this wait time out.
    waitUntil {
        (subscribers.get(org.greenrobot.eventbus.EventBus.getDefault()) as Map<*, *>).keys.any { api ->
            api!!.javaClass.simpleName == "WxAuthApi" && api.javaClass.getDeclaredField("emitter").apply { isAccessible = true }.get(api) != null
        }
    }
    val resp = SendAuth.Resp()
    resp.code = code
    resp.errCode = 0
    val bundle = Bundle()
    resp.toBundle(bundle)
    val content = "weixin://sendresp"
    val sdkVersion = 0x27000D41
    val intent = Intent(app, WXEntryActivity::class.java)
        .putExtras(bundle)
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_content", content)
        .putExtra("_mmessage_sdkVersion", sdkVersion)
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
        .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
    // Added to launched so that closeScreens destroys this entry activity too.
    launched.add(Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup())
}

/** Signs a user in on the stand-in server and restores that saved session as the app does at start; returns the uid. */
fun signIn(server: StandInServer, phone: String): Long {
    val client = OkHttpClient()
    fun get(path: String) = client.newCall(Request.Builder().url("${server.url()}/api/$path").build()).execute().body()!!.string()
    get("auth/smscode?mobile_phone=$phone")
    val session = JSONObject(get("auth/login?mobile_phone=$phone&sms_code=${AuthEndpoints.state(server).smsCode(phone)}"))
    val uid = session.getString("uid").toLong()
    // Token and last_login are stored where the app keeps a session. isLogin() below confirms the
    // app accepts them.
    AccountPref.getInstance(uid).putString("token", session.getString("authToken"))
    CommonPref.getInstance().setLong("last_login", uid)
    assertTrue(ARouter.getInstance().navigation(ILoginService::class.java).isLogin())
    return uid
}
