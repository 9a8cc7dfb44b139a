/*
 * Defines an ARouter provider for login, SMS-code and phone-binding calls, which return RxJava
 * Observables. The session operations return directly. LoginUtil looks up its implementation by
 * this interface type.
 */
package com.cymerio.component.auth

import com.alibaba.android.arouter.facade.template.IProvider
import io.reactivex.Observable

interface ILoginService : IProvider {
    fun loginByPhone(phone: String, code: String): Observable<LoginResponse>
    fun loginByWx(
        code: String,
        appId: String,
        appSecret: String,
        redirectUri: String,
        state: String
    ): Observable<LoginResponse>

    fun sendSmsCode(phone: String): Observable<Boolean>
    fun bindPhone(phone: String, code: String): Observable<Boolean>
    fun checkPhone(phone: String): Observable<Boolean>
    fun setPassword(phone: String, password: String)
    fun getUserId(): Long
    fun isLogin(): Boolean
    fun clearToken(token: String)
    fun refreshUser()
    fun logout()
}
