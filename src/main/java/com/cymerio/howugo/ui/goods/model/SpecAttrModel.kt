/*
 * Carries a spec id, an attribute id and a name as a Parcelable. The Parcel constructor reads the
 * two ints and then the string in the same order that writeToParcel writes them.
 */
package com.cymerio.howugo.ui.goods.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SpecAttrModel(
        val specid: Int,
        val attrid: Int,
        val name: String
) : Parcelable {

    /**
     * A null name is read back as an empty string, so name stays non-null.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(specid)
        writeInt(attrid)
        writeString(name)
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SpecAttrModel> = object : Parcelable.Creator<SpecAttrModel> {
            override fun createFromParcel(source: Parcel): SpecAttrModel = SpecAttrModel(source)
            override fun newArray(size: Int): Array<SpecAttrModel?> = arrayOfNulls(size)
        }
    }
}
