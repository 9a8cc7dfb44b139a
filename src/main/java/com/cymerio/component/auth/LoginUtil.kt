/*
 * A singleton that holds the session token and the last user id in memory. Being logged in means
 * the token is non-empty. Setting lastUid also saves it under "last_uid" in CommonPref, but the
 * token is not saved here. The JvmName annotations give the property accessors different JVM
 * names, so they do not clash with the explicit getToken, setToken and isLoggedIn functions.
 */
package com.cymerio.component.auth

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.framework.lang.empty
import com.cymerio.framework.pref.CommonPref

@Suppress("MemberVisibilityCanBePrivate")
object LoginUtil {
    private val loginService: ILoginService? = ARouter.getInstance().navigation(ILoginService::class.java)
    val instance: LoginUtil
        get() = this

    fun get(): LoginUtil = this

    @get:JvmName("tokenValue")
    @set:JvmName("tokenValue")
    var token = String.empty()

    @get:JvmName("loggedIn")
    val isLoggedIn: Boolean
        get() = token.isNotEmpty()

    fun getToken(): String = token

    fun setToken(value: String) {
        token = value
    }

    fun isLoggedIn(): Boolean = isLoggedIn

    fun getLastUid(): Long = lastUid

    fun getUid(): Long = lastUid

    fun currentUid(): Long = lastUid

    val uid: Long @JvmName("uidValue") get() = lastUid

    fun setLastUid(value: Long) {
        lastUid = value
    }

    var lastUid: Long = 0L
        @JvmName("lastUidValue") get
        @JvmName("lastUidValue") set(value) {
            field = value
            CommonPref.getInstance().setString("last_uid", value.toString())
        }

    /**
     * Does nothing if ARouter found no ILoginService when this object was created.
     */
    fun logout() {
        loginService?.logout()
    }

    fun refresh() {
        loginService?.refreshUser()
    }

    /**
     * Compares text, so "007" does not match a lastUid of 7.
     */
    fun isCurrentUser(uid: String): Boolean {
        return lastUid.toString() == uid
    }
}
