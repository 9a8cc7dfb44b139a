package com.dorvitra.code

import android.os.Looper
import com.cymerio.auth.service.LoginRepository
import com.cymerio.component.auth.LoginUtil
import com.cymerio.server.AuthEndpoints
import com.cymerio.server.StandInServer
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Logs in through the app's login repository with the SMS code the server sent; returns the uid. */
fun loginAs(server: StandInServer, phone: String): Long {
    val repository = LoginRepository
    repository.fetchSmsCode2(phone).blockingFirst()
    val code = AuthEndpoints.state(server).smsCode(phone)
    val session = repository.loginBySmsCode2(phone, code).blockingFirst()
    LoginUtil.token = session.authToken
    LoginUtil.lastUid = session.userId
    return session.userId
}

/** Runs the main looper until the condition holds (network answers arrive on other threads). */
fun awaitUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}
