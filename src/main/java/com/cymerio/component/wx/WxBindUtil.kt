package com.cymerio.component.wx

import com.cymerio.framework.commonutil.SPUtils
import com.cymerio.framework.lang.empty

/**
 * describe: 微信登陆信息缓存
 */
object WxBindUtil {
    /**
     * Lives only in memory, so it resets to false on each process start and is never persisted.
     */
    @JvmField
    var loggedIn: Boolean = false

    private var wxId: String = String.empty
    private var nickName: String = String.empty
    private var headUrl: String = String.empty
    /**
     * Memory only, with -1 as the initial value until setState is called.
     */
    private var state: Int = -1

    private const val spName = "wx_info"

    /**
     * Each setter writes through to preferences, so an interruption can leave some fields saved
     * and others not.
     */
    fun saveWxInfo(
            wxId: String,
            nickName: String,
            headUrl: String,
            online: Boolean,
            wxBind: Boolean,
            authorized: Boolean
    ) {
        setWxId(wxId)
        setNickName(nickName)
        setHeadUrl(headUrl)
        setOnline(online)
        setWxBind(wxBind)
        setAuthorized(authorized)
    }

    fun setWxId(wxId: String) {
        this.wxId = wxId
        SPUtils.a(spName).b("wxId", wxId)
    }

    fun isLoggedIn(): Boolean {
        return loggedIn
    }

    /**
     * Online, authorized and bound flags have no memory copy and are read from preferences on
     * every call.
     */
    fun isOnline(): Boolean {
        return SPUtils.a(spName).a("wx_onLine", false)
    }

    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    fun getWxId(): String {
        // An empty cached value triggers a preferences read, so a stored empty string is re-read
        // each call.
        if (wxId.isEmpty()) {
            wxId = SPUtils.a(spName).b("wxId")
        }
        return wxId
    }

    fun getNickName(): String {
        if (nickName.isEmpty()) {
            nickName = SPUtils.a(spName).b("wx_nickName")
        }
        return nickName
    }

    fun getHeadUrl(): String {
        if (headUrl.isEmpty()) {
            headUrl = SPUtils.a(spName).b("wx_headUrl")
        }
        return headUrl
    }

    fun setOnline(online: Boolean) {
        SPUtils.a(spName).b("wx_onLine", online)
    }

    fun setNickName(nickName: String) {
        this.nickName = nickName
        SPUtils.a(spName).b("wx_nickName", nickName)
    }

    fun setHeadUrl(headUrl: String) {
        this.headUrl = headUrl
        SPUtils.a(spName).b("wx_headUrl", headUrl)
    }

    fun setAuthorized(authorized: Boolean) {
        SPUtils.a(spName).b("authorize", authorized)
    }

    fun setWxBind(wxBind: Boolean) {
        SPUtils.a(spName).b("wx_bind", wxBind)
    }

    fun isAuthorized(): Boolean {
        return SPUtils.a(spName).a("authorize", false)
    }

    fun isWxBound(): Boolean {
        return SPUtils.a(spName).a("wx_bind", false)
    }


    fun getState(): Int {
        return state
    }

    fun setState(state: Int) {
        this.state = state
    }
}
