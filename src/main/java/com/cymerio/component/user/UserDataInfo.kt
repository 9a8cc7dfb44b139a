/*
 * Parcelable user record in which uid 0 marks a guest, so EMPTY and getEmpty() both report
 * isGuest. The Parcel constructor reads uid and then four strings, in the same order that
 * writeToParcel writes them.
 */
package com.cymerio.component.user

import android.os.Parcel
import android.os.Parcelable

data class UserDataInfo(
        val uid: Long,
        val nick: String,
        val avatarUrl: String,
        val phone: String = "",
        val id: String = ""
) : Parcelable {
    val isGuest: Boolean
        get() = uid == 0L

    // Null strings read from the parcel fall back to empty ones.
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: ""
    )

    override fun describeContents(): Int = 0

    /**
     * Field order here must match the Parcel constructor; reordering or adding a field on only one
     * side shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(uid)
        dest.writeString(nick)
        dest.writeString(avatarUrl)
        dest.writeString(phone)
        dest.writeString(id)
    }

    companion object {
        val EMPTY = UserDataInfo(0, "", "", "", "")

        fun getEmpty(): UserDataInfo = EMPTY

        @JvmField
        val CREATOR: Parcelable.Creator<UserDataInfo> = object : Parcelable.Creator<UserDataInfo> {
            override fun createFromParcel(source: Parcel): UserDataInfo = UserDataInfo(source)

            override fun newArray(size: Int): Array<UserDataInfo?> = arrayOfNulls(size)
        }
    }
}
