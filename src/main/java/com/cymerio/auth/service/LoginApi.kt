/*
 * Declares the login flow's Retrofit endpoints: SMS codes, SMS and WeChat login, WeChat and phone
 * binding, seller status and logout. All are GET calls returning RxJava Observables. Kotlin
 * default arguments fill in the device, network, version and channel fields, so callers pass only
 * what the user supplies. Endpoints with an X-Auth-Ignore default always send that header.
 * PreErrorInterceptor then skips its empty-token check for them, and TokenExpiredInterceptor does
 * not refresh on their 401 replies.
 */
package com.cymerio.auth.service

import android.net.Uri
import android.os.Build

import com.cymerio.component.auth.LoginResponse
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.commonutil.util.network.NetworkUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.device.PhoneUtils
import com.cymerio.framework.lang.empty
import com.cymerio.framework.packages.getVersionName
import com.cymerio.http.CommonResult

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Default arguments are evaluated on every call. Model, IMEI, device id, network type, app version
 * and OS version are read afresh per request. The appId comes from
 * LoginRepository.instance.defaultChannel. Any X-Auth-Token default captures
 * LoginUtil.instance.token as it is at call time.
 */
open interface LoginApi {

    /**
     * 发送短信验证码
     */
    @GET("auth/smscode")
    fun fetchSmsCode(
        @Query("mobile_phone") mobile: String,
        @Query("templatecode") code: String,
        @Query("appId") appId: String = LoginRepository.instance.defaultChannel
    ): Observable<Any>

    /**
     * 发送绑定手机短信验证码
     */
    @GET("udb/bindphonecode")
    fun fetchBindSmsCode(
        @Query("mobile_phone") mobile: String,
        @Query("appId") appId: String = LoginRepository.instance.defaultChannel,
        @Query("templatecode") code: String = "SMS_197480070",
        @Header("X-Auth-Ignore") ignore: String = String.empty(),
        @Header("X-Auth-Token") token: String = LoginUtil.instance.token
    ): Observable<CommonResult>

    /**
     * 验证码登陆
     */
    @GET("auth/login")
    fun loginBySmsCode(
        @Query("mobile_phone") mobile: String,
        @Query("sms_code") code: String,
        @Query("login_device") device: String = Build.MODEL.orEmpty().let {
            // The model name is passed through Uri.encode after a null becomes empty. For example,
            // a model "Pixel 5" is passed on as "Pixel%205".
            Uri.encode(it)
        },
        @Query("login_imei") imei: String = PhoneUtils.safeGetIMIE().orEmpty(),
        @Query("login_deviceid") did: String = PhoneUtils.safeGetDeviceId().orEmpty(),
        @Query("login_net") net: Int = NetworkUtil.getNetworkType(),
        @Query("platform") platform: Int = 3,
        @Query("longitude") lng: String = String.empty(),
        @Query("latitude") lat: String = String.empty(),
        @Query("appversion") version: String = getVersionName(RuntimeInfo.sAppContext),
        @Query("osversion") osVer: String = Build.VERSION.RELEASE,
        @Query("appId") appId: String = LoginRepository.instance.defaultChannel
    ): Observable<LoginResponse>


    /**
     * 微信登陆
     */
    @GET("auth/wxlogin")
    fun loginByWX(
        @Query("openid") openid: String,
        @Query("mobile_phone") mobile: String,
        @Query("sms_code") code: String,
        @Query("access_token") token: String,
        @Query("refresh_token") refresh: String,
        @Query("login_device") device: String = Build.MODEL.orEmpty().let {
            // WeChat login sends the openid and both WeChat tokens along with the phone and SMS
            // code. It adds the same device fields as SMS login plus a fixed templatecode default.
            Uri.encode(it)
        },
        @Query("login_imei") imei: String = PhoneUtils.safeGetIMIE().orEmpty(),
        @Query("login_deviceid") did: String = PhoneUtils.safeGetDeviceId().orEmpty(),
        @Query("login_net") net: Int = NetworkUtil.getNetworkType(),
        @Query("platform") platform: Int = 3,
        @Query("longitude") lng: String = String.empty(),
        @Query("latitude") lat: String = String.empty(),
        @Query("appversion") version: String = getVersionName(RuntimeInfo.sAppContext),
        @Query("osversion") osVer: String = Build.VERSION.RELEASE,
        @Query("appId") appId: String = LoginRepository.instance.defaultChannel,
        @Query("templatecode") code1: String = "SMS_197480070"
    ): Observable<LoginResponse>


    /**
     * 绑定微信
     */
    @GET("auth/bindwx")
    fun bindWx(
        @Query("accessToken") accessToken: String,
        @Header("X-Auth-Token") token: String = LoginUtil.instance.token
    ): Observable<LoginResponse>

    /**
     * Unlike bindWx, this variant sends no X-Auth-Token header, so PreErrorInterceptor's
     * empty-token check cannot fire. It identifies the user by phone, SMS code and WeChat access
     * token instead.
     */
    @GET("auth/bindwxv2")
    fun bindWx2(
        @Query("mobile_phone") mobile: String,
        @Query("sms_code") code: String,
        @Query("access_token") accessToken: String,
        @Query("login_device") device: String = Build.MODEL.orEmpty().let {
            Uri.encode(it)
        },
        @Query("login_imei") imei: String = PhoneUtils.safeGetIMIE().orEmpty(),
        @Query("login_deviceid") did: String = PhoneUtils.safeGetDeviceId().orEmpty(),
        @Query("login_net") net: Int = NetworkUtil.getNetworkType(),
        @Query("platform") platform: Int = 3,
        @Query("longitude") lng: String = String.empty(),
        @Query("latitude") lat: String = String.empty(),
        @Query("appversion") version: String = getVersionName(RuntimeInfo.sAppContext),
        @Query("osversion") osVer: String = Build.VERSION.RELEASE,
        @Query("appId") appId: String = LoginRepository.instance.defaultChannel
    ): Observable<LoginResponse>

    /**
     * Exchanges a WeChat authorization code for a WXAccessResponse. With no X-Auth-Ignore header,
     * a 401 reply here still makes TokenExpiredInterceptor ask LoginUtil to refresh.
     */
    @GET("auth/wxaccesstoken")
    fun wxAuth(
        @Query("code") code: String,
        @Query("platform") platform: Int = 3,
        @Query("appId") appId: String = LoginRepository.instance.defaultChannel
    ): Observable<WXAccessResponse>

    /**
     * 绑定手机号
     * udb/bindphone
     */
    @GET("udb/bindphone")
    fun bindPhone(
        @Query("mobile_phone") mobile: String,
        @Query("sms_code") code: String,
        @Query("appId") appId: String = LoginRepository.instance.defaultChannel,
        @Header("X-Auth-Ignore") ignore: String = String.empty(),
        @Header("X-Auth-Token") token: String = LoginUtil.instance.token
    ): Observable<CommonResult>

    /**
     * Sends the current token without X-Auth-Ignore. A token equal to String.empty() fails in
     * PreErrorInterceptor with -401 before any network call, and a 401 reply triggers a refresh.
     */
    @GET("agent/v2CheckSellerStatus")
    fun checkSellerStatus(
        @Header("X-Auth-Token") token: String = LoginUtil.instance.token
    ): Observable<SellerStatus>

    /**
     * 用户退出登陆
     */
    @GET("auth/logout")
    fun logout(
        @Header("X-Auth-Ignore") ignore: String = String.empty(),
        @Header("X-Auth-Token") token: String = LoginUtil.instance.token
    ): Observable<Any>
}
