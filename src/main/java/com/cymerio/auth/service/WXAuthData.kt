/*
 * Carries an openId, an access token and a refresh token as a Parcelable value, so they can travel
 * in an Intent or Bundle, as LoginActivity does. The parcel constructor, writeToParcel and CREATOR
 * must agree on field order. equals and hashCode compare all three strings.
 */
package com.cymerio.auth.service

import android.os.Parcel
import android.os.Parcelable
import com.cymerio.framework.lang.empty

class WXAuthData(
    val openId: String = String.empty(),
    val accessToken: String = String.empty(),
    val refreshToken: String = String.empty()
) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes, and a null string from the parcel becomes ""
     * instead of failing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun toString(): String {
        return "openId:$openId accessToken:$accessToken refreshToken:$refreshToken"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(openId)
        dest.writeString(accessToken)
        dest.writeString(refreshToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable lookup needs this object to be named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<WXAuthData> {
        override fun createFromParcel(parcel: Parcel): WXAuthData {
            return WXAuthData(parcel)
        }

        override fun newArray(size: Int): Array<WXAuthData?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WXAuthData) return false

        if (openId != other.openId) return false
        if (accessToken != other.accessToken) return false
        if (refreshToken != other.refreshToken) return false

        return true
    }

    /**
     * Uses the same 31-multiplier scheme as a data class, combining openId, then accessToken, then
     * refreshToken.
     */
    override fun hashCode(): Int {
        var result = openId.hashCode()
        result = 31 * result + accessToken.hashCode()
        result = 31 * result + refreshToken.hashCode()
        return result
    }
}
