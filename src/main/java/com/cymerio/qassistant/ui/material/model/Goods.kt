/*
 * Parcelable pair of image URL and spu id, passed between Android components and convertible into
 * a PlantGoods.
 */
package com.cymerio.qassistant.ui.material.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.cymerio.component.seeding.PlantGoods
import com.cymerio.framework.lang.empty

@Keep
data class Goods(var imageUrl: String?, val spuId: String = String.empty()) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes, image URL first; a null read becomes an empty
     * string, so a null imageUrl does not survive a round trip.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "")

    /**
     * Built anew on each read, with an empty string in place of a null imageUrl.
     */
    val plantGoods: PlantGoods
        get() = PlantGoods(imageUrl ?: "", spuId)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Goods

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

    companion object CREATOR : Parcelable.Creator<Goods> {
        override fun createFromParcel(parcel: Parcel): Goods {
            return Goods(parcel)
        }

        override fun newArray(size: Int): Array<Goods?> {
            return arrayOfNulls(size)
        }
    }
}
