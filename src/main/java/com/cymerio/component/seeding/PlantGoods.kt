/*
 * Parcelable pair of an image URL and a spuId. The parcel constructor must read fields in the
 * order writeToParcel writes them: imageUrl first, then spuId.
 */
package com.cymerio.component.seeding

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.cymerio.framework.lang.empty

@Keep
data class PlantGoods(var imageUrl: String?, val spuId: String? = String.empty()) : Parcelable {
    /**
     * A null string reads back as an empty string. A PlantGoods with a null imageUrl therefore
     * comes back from a parcel with imageUrl equal to "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "") {
    }

    /**
     * Equality requires exactly the same class and then compares only imageUrl and spuId.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PlantGoods

        if (imageUrl != other.imageUrl) return false
        if (spuId != other.spuId) return false

        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(imageUrl)
        dest.writeString(spuId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR, which gives Android the static creator field it looks up.
     */
    companion object CREATOR : Parcelable.Creator<PlantGoods> {
        override fun createFromParcel(parcel: Parcel): PlantGoods {
            return PlantGoods(parcel)
        }

        override fun newArray(size: Int): Array<PlantGoods?> {
            return arrayOfNulls(size)
        }
    }
}
