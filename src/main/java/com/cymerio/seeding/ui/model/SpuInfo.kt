/*
 * Identifies one item by spuid, name and the turnurl list, and parcels them as an int followed by
 * two strings.
 */
package com.cymerio.seeding.ui.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SpuInfo(
    val spuid: Int, val name: String, val turnurl: String
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: ""
    )

    /**
     * split always returns at least one element, so first() does not throw, and an empty turnurl
     * yields an empty string.
     */
    val imageUrl: String
        get() = turnurl.split(",").first()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(spuid)
        writeString(name)
        writeString(turnurl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SpuInfo> = object : Parcelable.Creator<SpuInfo> {
            override fun createFromParcel(source: Parcel): SpuInfo = SpuInfo(source)
            override fun newArray(size: Int): Array<SpuInfo?> = arrayOfNulls(size)
        }
    }
}
