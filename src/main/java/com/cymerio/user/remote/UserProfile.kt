/*
 * Carries a user's profile as nullable strings, optionally nesting another profile as upline, and
 * turns single fields into one-key JSON strings.
 */
package com.cymerio.user.remote

import androidx.annotation.Keep
import com.cymerio.framework.lang.toLongOrZero
import org.json.JSONException
import org.json.JSONObject

@Keep
data class UserProfile(
    val uid: String? = null,
    val uniqueid: String? = null,
    val avatar: String? = null,
    val nick: String? = null,
    val country: String? = null,
    val province: String? = null,
    val city: String? = null,
    val birthday: String? = null,
    val mobilePhone: String? = null,
    val sex: String? = null,
    val profile: String? = null,
    val upline: UserProfile? = null,
) {
    /**
     * Computed on every read rather than stored; a null uid yields 0.
     */
    val userId: Long
        get() = uid?.toLongOrZero() ?: 0L

    @Throws(JSONException::class)
    fun getAvatarJson(): String {
        // Android's JSONObject.put drops the key when the value is null, so a missing avatar gives
        // {}; the other get*Json methods behave the same way.
        return JSONObject().put("avatar", avatar).toString()
    }

    fun getBirthdayJson(): String {
        return JSONObject().put("birthday", birthday).toString()
    }

    fun getGenderJson(): String {
        return JSONObject().put("sex", sex).toString()
    }

    fun getNickJson(): String {
        return JSONObject().put("nick", nick).toString()
    }

    fun getProfileJson(): String {
        return JSONObject().put("profile", profile).toString()
    }
}
