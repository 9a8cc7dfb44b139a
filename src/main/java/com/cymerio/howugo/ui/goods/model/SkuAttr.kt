/*
 * Links one SKU to its SPU and to a spec/attribute pair, and lets it be passed between components
 * as a Parcelable. All four ids are written to and read from the parcel as ints, in the same
 * order.
 */
package com.cymerio.howugo.ui.goods.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SkuAttr(
    val skuid:  Int,
    val spuid:  Int,
    val specid: Int,
    val attrid: Int
):Parcelable{

    /**
     * The order here must match writeToParcel, or ids would be read into the wrong fields.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(skuid)
        dest.writeInt(spuid)
        dest.writeInt(specid)
        dest.writeInt(attrid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SkuAttr> = object : Parcelable.Creator<SkuAttr> {
            override fun createFromParcel(source: Parcel): SkuAttr {
                return SkuAttr(source)
            }

            override fun newArray(size: Int): Array<SkuAttr?> {
                return arrayOfNulls(size)
            }
        }
    }


}
