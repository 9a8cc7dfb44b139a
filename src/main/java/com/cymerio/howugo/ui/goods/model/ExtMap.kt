/*
 * Parsed form of an activity's extMap JSON: a rule type plus its tiers, which together produce one
 * combined title.
 */
package com.cymerio.howugo.ui.goods.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ExtMap(
    val type: Int,
    val infos: List<DiscountModel>
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readInt(),
        source.createTypedArrayList(DiscountModel.CREATOR)!!
    )

    fun getTitle(): String {
        // Every tier is rendered with the shared type and joined with commas. An empty list gives
        // an empty string.
        return infos.joinToString(",") { it.getTitle(type) }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeTypedList(infos)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val FixedPricePkgType = 1
        const val FixedPriceDisCountType = 2
        @JvmField
        val CREATOR: Parcelable.Creator<ExtMap> = object : Parcelable.Creator<ExtMap> {
            override fun createFromParcel(source: Parcel): ExtMap {
                return ExtMap(source)
            }

            override fun newArray(size: Int): Array<ExtMap?> {
                return arrayOfNulls(size)
            }
        }
    }
}
