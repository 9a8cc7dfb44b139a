/*
 * A RuntimeException that carries a WXAuthData and can also be built from three strings; equality
 * and hash depend only on that data, so two instances with identical credentials compare equal.
 */
package com.cymerio.auth.service

class WXNeedBindException(val resp: WXAuthData) : RuntimeException() {

    constructor(
        openId: String,
        accessToken: String,
        refreshToken: String
    ) : this(WXAuthData(openId, accessToken, refreshToken))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WXNeedBindException) return false

        if (resp != other.resp) return false

        return true
    }

    override fun hashCode(): Int {
        return resp.hashCode()
    }

    override fun toString(): String {
        return "WXNeedBindException(resp=$resp)"
    }
}
