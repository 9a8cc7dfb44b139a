/*
 * Login service registered under the "/auth/login" route. It keeps the current userId and token in
 * memory and mirrors them into LoginUtil and the per-account AccountPref through persistLogin. The
 * last logged-in uid is stored in CommonPref under "last_login". The SMS and WeChat login calls go
 * through LoginRepository and feed each response to handleLoginResponse, which persists it and
 * posts LoginSuccessEvent or LoginFailEvent on EventBus. isLogin rebuilds the session from
 * storage, and logout blanks it and posts LogoutEvent. The companion's lastSmsTime is shared by
 * all instances and drives the 60-second SMS cooldown that getUserId reports.
 */
package com.cymerio.auth.service

import android.content.Context
import android.os.SystemClock
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.component.auth.ILoginService
import com.cymerio.component.auth.LoginResponse
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.auth.event.LoginFailEvent
import com.cymerio.component.auth.event.LoginNeedEvent
import com.cymerio.component.auth.event.LoginSuccessEvent
import com.cymerio.component.auth.event.LogoutEvent
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.AccountPref
import com.cymerio.framework.pref.CommonPref
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

@Route(path = "/auth/login")
class LoginServiceImpl : ILoginService {
    /**
     * A value of 0 means no user; clearToken does nothing in that state.
     */
    @JvmField
    var userId = 0L
    @JvmField
    var token: String = String.empty()
    /**
     * Holds the subscription made by setPassword.
     */
    @JvmField
    val disposables = CompositeDisposable()

    override fun logout() {
        // The server is told only when a token is held in memory.
        if (hasToken()) LoginRepository.logout()
        // These keys embed the current userId, so they must be removed before userId is reset
        // below.
        CommonPref.getInstance().remove("featured_hot-$userId")
        CommonPref.getInstance().remove("today_hot-$userId")
        // An empty token makes persistLogin store last uid 0 and blank this user's stored token.
        // "last_login" in CommonPref is kept, so a later isLogin finds the uid but loads an empty
        // token and returns false.
        persistLogin(userId, String.empty())
        // The event carries the outgoing userId because it is posted before the reset.
        EventBus.getDefault().post(LogoutEvent(userId))
        token = String.empty()
        userId = 0
    }

    override fun sendSmsCode(phoneNumber: String): Observable<Boolean> {
        KLog.instance.info("LoginServiceImpl", "fetchBindSms $phoneNumber")
        // The time is stamped when the request is made and again on success. After a failure, the
        // cooldown counts from the request.
        lastSmsTime = SystemClock.uptimeMillis()
        // A logged-in user gets the bind SMS endpoint, whose CommonResult is reduced to isSuccess.
        // Otherwise the login SMS endpoint is called with a fixed template.
        return if (LoginUtil.instance.isLoggedIn()) {
            LoginRepository.fetchBindSmsCode(phoneNumber).map { it.isSuccess() }.doOnNext{
                lastSmsTime = SystemClock.uptimeMillis()
            }
        } else {
            LoginRepository.fetchSmsCode2(phoneNumber, "SMS_197480070")
                .doOnNext { lastSmsTime = SystemClock.uptimeMillis() }
        }
    }

    override fun checkPhone(phoneNumber: String): Observable<Boolean> {
        KLog.instance.info("LoginServiceImpl", "fetchSms $phoneNumber")
        lastSmsTime = SystemClock.uptimeMillis()
        // Requests a login SMS code with the repository's default template and stamps the cooldown
        // the same way as sendSmsCode.
        return LoginRepository.fetchSmsCode2(phoneNumber).doOnNext { lastSmsTime = SystemClock.uptimeMillis() }
    }

    // Restores the session of the last logged-in user from the stored token.
    override fun isLogin(): Boolean {
        val uid = getLastLoginUid()
        // Returns true only when a stored token was found for the stored uid.
        return if (uid > 0) {
            // The field is overwritten even when the loaded token is empty.
            token = loadToken(uid)
            if (token.isNotEmpty()) {
                userId = uid
                // Writes the same token back and brings LoginUtil's token and last uid in line
                // with it.
                persistLogin(userId, token)
                // A restored session always reports bindWx and bindPhone true and signup false.
                EventBus.getDefault().post(LoginSuccessEvent(uid, bindWx = true, bindPhone = true, signup = false))
            } else {
                KLog.instance.info("LoginServiceImpl", "autoLogin failed, local get token null")
            }
            token.isNotEmpty()
        } else {
            KLog.instance.info("LoginServiceImpl", "autoLogin cancel as no last user")
            false
        }
    }

    override fun init(context: Context) {
        KLog.instance.info("LoginServiceImpl", "init login service")
    }

    // Milliseconds left before another SMS code may be requested.
    override fun getUserId(): Long {
        // Example: a request at uptime 10000 checked at 25000 gives 10000 + 60000 - 25000 = 45000
        // ms. At 80000 the result is negative and clamped to 0.
        return Math.max(0, lastSmsTime + 60000 - SystemClock.uptimeMillis())
    }

    override fun refreshUser() {
        // The user's stored state is cleared first, then a new login is requested through
        // LoginNeedEvent.
        logout()
        EventBus.getDefault().post(LoginNeedEvent())
    }

    override fun clearToken(token: String) {
        // Copies the field into a local before checking it. The given token is then stored for the
        // current user.
        val userId = userId
        if (userId != 0L) {
            this.token = token
            persistLogin(userId, this.token)
        }
    }

    override fun setPassword(phoneNumber: String, smsCode: String) {
        KLog.instance.info("LoginServiceImpl", "loginBySms $phoneNumber")
        // Logs in by phone number and SMS code. The result is handled on the main thread: success
        // goes to handleLoginResponse and an error posts LoginFailEvent.
        val disposable = LoginRepository.loginBySmsCode2(phoneNumber, smsCode).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
            KLog.instance.info("LoginServiceImpl", "loginBySms $response")
            handleLoginResponse(response)
        }, { e ->
            KLog.instance.error("LoginServiceImpl", "loginBySms ", e)
            EventBus.getDefault().post(LoginFailEvent(e))
        })
        disposables.add(disposable)
    }

    override fun loginByPhone(code: String, appId: String): Observable<LoginResponse> {
        KLog.instance.info("LoginServiceImpl", "loginByWX $appId")
        // Logs in with a WeChat authorization code. No observeOn is applied, so
        // handleLoginResponse runs on whichever thread the repository chain emits on.
        // WXNeedBindException passes through as an error without posting LoginFailEvent.
        return LoginRepository.loginByWX(code, appId).doOnNext { response ->
            KLog.instance.info("LoginServiceImpl", "loginByWX")
            handleLoginResponse(response)
        }
    }

    override fun loginByWx(openId: String, accessToken: String, refreshToken: String, phoneNumber: String, smsCode: String): Observable<LoginResponse> {
        return LoginRepository.loginByBindWx(
            openId = openId,
            phoneNumber = phoneNumber,
            smsCode = smsCode,
            accessToken = accessToken,
            refreshToken = refreshToken
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext {
            handleLoginResponse(it)
        }
    }

    override fun bindPhone(phoneNumber: String, smsCode: String): Observable<Boolean> {
        // Only the success flag is returned; no login state is changed here.
        return LoginRepository.bindPhone2(phoneNumber, smsCode).map { it.isSuccess() }
    }

    private fun handleLoginResponse(response: LoginResponse) {
        // This local, taken from the response, shadows the field; persistLogin then updates the
        // field.
        val userId = response.userId
        KLog.instance.info("LoginServiceImpl", "bindPhone $response")
        // Only a successful response is persisted and posts the success event; any other posts
        // the failure event.
        if (response.isSuccess) {
            // The token and the last uid are both stored, which lets a later isLogin restore this
            // user.
            persistLogin(userId, response.authToken)
            saveLastLoginUid(userId)
            EventBus.getDefault().post(LoginSuccessEvent(userId, response.isBindWx, bindPhone = response.isBindPhone, signup = response.signup))
        } else {
            EventBus.getDefault().post(LoginFailEvent(RuntimeException("token is empty")))
        }
        // Resets the cooldown, so getUserId returns 0 once uptime exceeds 60000 ms.
        lastSmsTime = 0
    }

    private fun persistLogin(userId: Long, token: String) {
        this.token = token
        this.userId = userId
        LoginUtil.instance.setToken(token)
        // An empty token records last uid 0 in LoginUtil.
        LoginUtil.instance.setLastUid(if (token.isNotEmpty()) userId else 0)
        AccountPref.getInstance(userId).putString("token", token)
    }

    private fun loadToken(uid: Long): String {
        return AccountPref.getInstance(uid).getString("token")
    }

    private fun getLastLoginUid(): Long {
        // Returns 0 when nothing is stored, which isLogin treats as having no last user.
        return CommonPref.getInstance().getLongOrDefault("last_login", 0)
    }

    private fun hasToken(): Boolean {
        return token.isNotEmpty()
    }

    private fun saveLastLoginUid(uid: Long) {
        KLog.instance.debug("LoginServiceImpl", "save last uid:$uid")
        CommonPref.getInstance().setLong("last_login", uid)
    }

    companion object {
        /**
         * Companion-level, so the cooldown is shared by every instance of the service.
         */
        private var lastSmsTime = 0L
    }
}
