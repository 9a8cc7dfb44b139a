/*
 * Holds a moment author's uid, nick and avatar and makes them Parcelable, so an Author can be put
 * in a Bundle or Intent.
 */
package com.cymerio.seeding.ui.moments.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Author(val uid: String, val nick: String, val avatar: String) : Parcelable {


    /**
     * Reads the fields in the order writeToParcel writes them, and turns a null string into an
     * empty one, so no field is null after unparceling.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "", source.readString() ?: "", source.readString()
            ?: ""
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(uid)
        writeString(nick)
        writeString(avatar)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Author> = object : Parcelable.Creator<Author> {
            override fun createFromParcel(source: Parcel): Author = Author(source)
            override fun newArray(size: Int): Array<Author?> = arrayOfNulls(size)
        }
    }
}
