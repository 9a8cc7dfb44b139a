package com.cymerio.services

import android.os.Looper
import com.cymerio.component.auth.LoginUtil
import com.cymerio.server.AuthEndpoints
import com.cymerio.server.StandInServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper, its clock keeping pace with real time, until the condition holds
 * (background work posts its results there).
 */
fun awaitMain(timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Logs in on the stand-in server with an SMS code and keeps the session in LoginUtil, as the
 * login service does after its login call; returns the uid.
 */
fun login(server: StandInServer, phone: String): Long {
    val client = OkHttpClient()
    fun get(path: String) = client.newCall(Request.Builder().url("${server.url()}/api/$path").build()).execute().body()!!.string()
    get("auth/smscode?mobile_phone=$phone")
    val session = JSONObject(get("auth/login?mobile_phone=$phone&sms_code=${AuthEndpoints.state(server).smsCode(phone)}"))
    val uid = session.getString("uid").toLong()
    LoginUtil.setToken(session.getString("authToken"))
    LoginUtil.setLastUid(uid)
    return uid
}
