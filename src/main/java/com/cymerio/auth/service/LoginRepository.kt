/*
 * Wraps the LoginApi calls reached through getApi() in Observables for SMS codes, SMS login,
 * WeChat authorization, login and binding, phone binding, seller status and logout. Most methods
 * add subscribeOn(Schedulers.io()). wxAuth2, loginByBindWx, loginByWxTokens and fetchSellerStatus
 * set no scheduler, so the caller or the chain that composes them decides the thread. The WeChat
 * flows run wxAuth2 first and pass its openid and tokens to a login or bind call. The last three
 * overrides supply the host provider, OkHttp client and API interface that the base repository
 * builds its API from.
 */
package com.cymerio.auth.service

import android.annotation.SuppressLint
import com.cymerio.component.auth.LoginResponse
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.CommonResult
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient

/**
 * Returns this same singleton object.
 */
internal object LoginRepository : BaseHttpRepository<LoginApi>() {
    val instance: LoginRepository
        get() = this

    /**
     * Mutable, and getDefaultChannel returns whatever value it holds at the time of the call.
     */
    @JvmField
    var defaultChannel = "10011"

    /**
     * Fire-and-forget: the subscription is not kept, so it cannot be cancelled, and a failure is
     * only logged.
     */
    @SuppressLint("CheckResult")
    fun logout() {
        getApi().logout().subscribeOn(Schedulers.io())
            .subscribe({ KLog.instance.info("LoginRepository", "logout finish") }, { e ->
                KLog.instance.error("LoginRepository", "logout ", e)
            })
    }

    /**
     * Each emission becomes true, so a failed request reaches the subscriber only as an error.
     */
    fun fetchSmsCode2(phoneNumber: String, template: String = String.empty()): Observable<Boolean> {
        return getApi().fetchSmsCode(phoneNumber, template).map { true }.subscribeOn(Schedulers.io())
    }

    fun fetchBindSmsCode(phoneNumber: String): Observable<CommonResult> {
        return getApi().fetchBindSmsCode(phoneNumber).subscribeOn(Schedulers.io())
    }

    /**
     * No scheduler is set here; loginByWX and loginPhoneByBindWx add io when they compose it.
     */
    fun wxAuth2(code: String, appId: String): Observable<WXAccessResponse> {
        return getApi().wxAuth(code, appId = appId)
    }

    fun loginByBindWx(openId: String, phoneNumber: String = "", smsCode: String = "",accessToken: String,refreshToken: String): Observable<LoginResponse> {
        return getApi().loginByWX(openId, phoneNumber, smsCode,accessToken,refreshToken)
    }

    // Without a phone number the WeChat token is bound directly; otherwise the phone login uses it.
    fun loginOrBindWx(phoneNumber: String, smsCode: String,accessToken: String): Observable<LoginResponse> {
        return if (phoneNumber.isEmpty()) bindWx3(accessToken) else loginByWxTokens(phoneNumber, smsCode,accessToken)
    }

    fun loginBySmsCode2(phoneNumber: String, smsCode: String): Observable<LoginResponse> {
        return getApi().loginBySmsCode(phoneNumber, smsCode).subscribeOn(Schedulers.io())
    }

    fun loginByWX(code: String, appId: String): Observable<LoginResponse> {
        // For a new user, doOnNext throws before flatMap runs. The subscriber then gets
        // WXNeedBindException carrying the openid and both tokens that loginByBindWx needs once a
        // phone is supplied.
        return wxAuth2(code, appId).doOnNext { it -> if (it.isNewUser()) throw WXNeedBindException(it.openid, it.accessToken,it.refreshToken) }.flatMap {
            loginByBindWx(
                openId = it.openid,
                accessToken = it.accessToken,
                refreshToken = it.refreshToken
            )
        }.subscribeOn(Schedulers.io())
    }

    fun fetchSellerStatus(): Observable<SellerStatus> {
        return getApi().checkSellerStatus()
    }

    fun getDefaultChannel() = defaultChannel

    fun bindPhone2(phoneNumber: String, smsCode: String): Observable<CommonResult> {
        return getApi().bindPhone(phoneNumber, smsCode).subscribeOn(Schedulers.io())
    }

    fun bindWx3(accessToken: String): Observable<LoginResponse> {
        return getApi().bindWx(accessToken = accessToken).map{it}.subscribeOn(Schedulers.io())
    }

    fun loginByWxTokens(phoneNumber: String, smsCode: String,accessToken: String): Observable<LoginResponse> {
        return getApi().bindWx2(phoneNumber, smsCode, accessToken)
    }

    fun loginPhoneByBindWx(code:String,appId:String,phoneNumber: String, smsCode: String): Observable<LoginResponse> {
        // The access token from the authorization is passed on, and an empty phoneNumber makes
        // loginOrBindWx bind instead of log in.
        return wxAuth2(code, appId).flatMap { it -> loginOrBindWx(phoneNumber, smsCode,it.accessToken) }.subscribeOn(Schedulers.io())
    }

    /**
     * Each call creates a new LoginHostProvider.
     */
    override fun getHostProvider(): IHostProvider {
        return LoginHostProvider()
    }

    override fun getHttpClient(): OkHttpClient {
        return OkHttpClientProvider.getClient()
    }

    override fun getApiClass(): Class<LoginApi> {
        return LoginApi::class.java
    }
}
