/*
 * Process-wide store of wx account data kept in the SPUtils store named wx_info. The id, nickname
 * and head URL are cached in memory and reloaded from storage while the cache is empty. The
 * online, bound and authorized flags are read from storage on every call. loggedIn and state live
 * only in memory, so each new process starts with false and -1. Most methods are aliases of
 * another method.
 */
package com.cymerio.component.wx

import com.cymerio.framework.commonutil.SPUtils
import com.cymerio.framework.lang.empty

/**
 * describe: 微信登陆信息缓存
 */
object WxBindUtil {
    /**
     * instance and getInstance() both return the object itself, for Java callers that expect a
     * singleton accessor.
     */
    @JvmField
    val instance: WxBindUtil = this

    fun getInstance(): WxBindUtil = this

    /**
     * This flag is never persisted; only setLoggedIn or direct writes change it.
     */
    @JvmField
    var loggedIn: Boolean = false

    private var cachedWxId: String = String.empty
    private var cachedNickName: String = String.empty
    private var cachedHeadUrl: String = String.empty

    val wxId: String @JvmName("wxIdValue") get() = getWxId()
    val nickName: String @JvmName("nickNameValue") get() = getNickName()
    val headUrl: String @JvmName("headUrlValue") get() = getHeadUrl()
    val isOnline: Boolean @JvmName("isOnlineValue") get() = isOnline()
    val isAuthorized: Boolean @JvmName("isAuthorizedValue") get() = isAuthorized()
    val isWxBound: Boolean @JvmName("isWxBoundValue") get() = isWxBound()
    /**
     * Stays -1 until setState is called, and it is not stored.
     */
    private var state: Int = -1

    private const val spName = "wx_info"

    /**
     * Updates the three cached strings and writes all six values to storage, one key at a time, in
     * the order listed.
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
        cachedWxId = wxId
        SPUtils.getInstance(spName).put("wxId", wxId)
    }

    fun isLoggedIn(): Boolean {
        return loggedIn
    }

    fun isLogin(): Boolean = isLoggedIn()

    fun isOnline(): Boolean {
        return SPUtils.getInstance(spName).getBoolean("wx_onLine", false)
    }

    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    fun getBindWxId(): String = getWxId()

    /**
     * Storage is read only while the cache is empty, so an id stored as empty is reread on every
     * call. getNickName and getHeadUrl follow the same rule.
     */
    fun getWxId(): String {
        if (cachedWxId.isEmpty()) {
            cachedWxId = SPUtils.getInstance(spName).getString("wxId")
        }
        return cachedWxId
    }

    fun getNickName(): String {
        if (cachedNickName.isEmpty()) {
            cachedNickName = SPUtils.getInstance(spName).getString("wx_nickName")
        }
        return cachedNickName
    }

    fun getNickname(): String = getNickName()

    fun getHeadUrl(): String {
        if (cachedHeadUrl.isEmpty()) {
            cachedHeadUrl = SPUtils.getInstance(spName).getString("wx_headUrl")
        }
        return cachedHeadUrl
    }

    fun getAvatarUrl(): String = getHeadUrl()

    /**
     * The boolean setters below keep no in-memory copy. Their getters read the same key back from
     * storage, so key names must match on both sides.
     */
    fun setOnline(online: Boolean) {
        SPUtils.getInstance(spName).put("wx_onLine", online)
    }

    fun setNickName(nickName: String) {
        cachedNickName = nickName
        SPUtils.getInstance(spName).put("wx_nickName", nickName)
    }

    fun setHeadUrl(headUrl: String) {
        cachedHeadUrl = headUrl
        SPUtils.getInstance(spName).put("wx_headUrl", headUrl)
    }

    fun setAuthorized(authorized: Boolean) {
        SPUtils.getInstance(spName).put("authorize", authorized)
    }

    fun setWxAuthorized(authorized: Boolean) = setAuthorized(authorized)

    fun setWxBind(wxBind: Boolean) {
        SPUtils.getInstance(spName).put("wx_bind", wxBind)
    }

    fun setWxBound(wxBind: Boolean) = setWxBind(wxBind)

    fun isAuthorized(): Boolean {
        return SPUtils.getInstance(spName).getBoolean("authorize", false)
    }

    fun isWxAuthorized(): Boolean = isAuthorized()

    fun isWxBound(): Boolean {
        return SPUtils.getInstance(spName).getBoolean("wx_bind", false)
    }


    fun isBound(): Boolean = isWxBound()

    /**
     * getState and getBindState return the in-memory value that setState last stored.
     */
    fun getState(): Int {
        return state
    }

    fun getBindState(): Int = getState()

    fun setState(state: Int) {
        this.state = state
    }
}
