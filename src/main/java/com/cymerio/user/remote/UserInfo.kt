/*
 * Holds a user's profile in non-null form, built from the nullable UserProfile sent by the server,
 * and converts it to UserDataInfo for other components. Inviter data becomes a second, shallow
 * UserInfo whose own invitor is null.
 */
package com.cymerio.user.remote

import com.cymerio.component.user.UserDataInfo
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.framework.lang.toLongOrZero

data class UserInfo(
    val uid: Long,
    val uniqueId: String,
    var avatar: String,
    var nick: String,
    var country: String,
    var province: String,
    var city: String,
    var birthday: String,
    var mobilePhone: String,
    var gender: Int,
    var profile: String,
    val invitor: UserInfo?
) {
    /**
     * Each null string field becomes String.empty; uid and sex are parsed with toLongOrZero and
     * toIntOrZero, and a null value gives 0.
     */
    constructor(userProfile: UserProfile) : this(
        uid = userProfile.uid?.toLongOrZero() ?: 0,
        uniqueId = userProfile.uniqueid ?: String.empty,
        avatar = userProfile.avatar ?: String.empty,
        nick = userProfile.nick ?: String.empty,
        country = userProfile.country ?: String.empty,
        province = userProfile.province ?: String.empty,
        city = userProfile.city ?: String.empty,
        birthday = userProfile.birthday ?: String.empty,
        mobilePhone = userProfile.mobilePhone ?: String.empty,
        gender = userProfile.sex?.toIntOrZero() ?: 0,
        profile = userProfile.profile ?: String.empty,
        invitor = if (userProfile.upline != null) {
            // The inviter only carries uid, avatar and nick
            UserInfo(
                uid = userProfile.upline.uid?.toLongOrZero() ?: 0,
                uniqueId = String.empty,
                avatar = userProfile.upline.avatar ?: "",
                nick = userProfile.upline.nick ?: "",
                country = String.empty,
                province = String.empty,
                city = String.empty,
                birthday = String.empty,
                mobilePhone = String.empty,
                gender = 0,
                profile = String.empty,
                invitor = null
            )
        } else {
            // With no upline, invitor stays null rather than holding an empty UserInfo.
            null
        }
    )

    /**
     * Only uid, nick, avatar, mobilePhone and uniqueId are passed on, in that order; location,
     * birthday, gender, profile and invitor are dropped.
     */
    fun toUserDataInfo() = UserDataInfo(uid, nick, avatar, mobilePhone, uniqueId)
}
