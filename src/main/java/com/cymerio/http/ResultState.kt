/*
 * Carries an error code and message; only code 0 counts as success, so the default -1 fails.
 */
package com.cymerio.http

import androidx.annotation.Keep

@Keep
data class ResultState(
    var errcode : Int = -1,
    var errmsg : String?
){
    fun isSuccess():Boolean{
        return errcode == 0
    }

    override fun toString(): String {
        return "code:$errcode desc:$errmsg"
    }
}
