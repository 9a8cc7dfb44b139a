/*
 * Carries a spec id, its name and its attribute list across a Parcel, with the attributes nested
 * through SpuSpecAttr.CREATOR.
 */
package com.cymerio.howugo.ui.goods.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SpuSpec(
        val specid: Int,
        val name:String,
        val spuattrlist:List<SpuSpecAttr>
):Parcelable{
    /**
     * Reads fields in the same order writeToParcel writes them. A null name becomes an empty
     * string, and a null list becomes an empty list.
     */
    constructor(source: Parcel): this(
            source.readInt(),
            source.readString()?: "",
            source.createTypedArrayList(SpuSpecAttr.CREATOR)?: emptyList()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(specid)
        dest.writeString(name)
        dest.writeTypedList(spuattrlist)
    }

    companion object {
        /**
         * The creator is exposed as a static field so that Parcel can find it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SpuSpec> = object : Parcelable.Creator<SpuSpec> {
            override fun createFromParcel(source: Parcel): SpuSpec = SpuSpec(source)
            override fun newArray(size: Int): Array<SpuSpec?> = arrayOfNulls(size)
        }
    }
}
