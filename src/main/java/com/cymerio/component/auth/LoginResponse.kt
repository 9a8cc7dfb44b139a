/*
 * Holds a login reply and derives its flags. Success means a non-empty token, bindwx equal to 1
 * means WeChat is bound, and a non-empty phone means a phone is bound.
 */
package com.cymerio.component.auth

import androidx.annotation.Keep
import com.cymerio.framework.lang.toLongOrZero

@Keep
open class LoginResponse(val authToken: String, val uid: String, val bindwx: Int, val phone: String, val signup: Boolean) {
    open val isSuccess: Boolean get() = authToken.isNotEmpty()
    val userId: Long get() = uid.toLongOrZero()
    val isBindPhone: Boolean get() = phone.isNotEmpty()
    val isBindWx: Boolean get() = bindwx == 1

    override fun toString(): String {
        return "authToken:$authToken uid:$uid"
    }
}
