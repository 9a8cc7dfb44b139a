package com.cymerio.services

import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.auth.service.LoginRepository
import com.cymerio.component.auth.ILoginService
import com.cymerio.component.auth.LoginUtil
import com.cymerio.server.AuthEndpoints
import com.cymerio.server.StandInServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds (background work posts its results there). */
fun awaitMain(timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Logs in with an SMS code as the login screen does; returns the uid. */
fun login(server: StandInServer, phone: String): Long {
    LoginRepository.fetchSmsCode2(phone).blockingFirst()
    ARouter.getInstance().navigation(ILoginService::class.java)
        .setPassword(phone, AuthEndpoints.state(server).smsCode(phone))
    awaitMain { LoginUtil.isLoggedIn }
    return AuthEndpoints.state(server).uidOfPhone(phone)!!
}
