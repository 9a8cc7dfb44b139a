/*
 * Holds one spec attribute, an id and a name, and writes them to a Parcel as an int followed by a
 * string.
 */
package com.cymerio.howugo.ui.goods.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SpuSpecAttr(
        val attrid:Int,
        val name:String
):Parcelable{
    /**
     * Reads in the same order writeToParcel writes. A null name string makes the non-null
     * assertion throw.
     */
    constructor(source: Parcel): this(
            source.readInt(),
            source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(attrid)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SpuSpecAttr> = object : Parcelable.Creator<SpuSpecAttr> {
            override fun createFromParcel(source: Parcel): SpuSpecAttr = SpuSpecAttr(source)
            override fun newArray(size: Int): Array<SpuSpecAttr?> = arrayOfNulls(size)
        }
    }
}
