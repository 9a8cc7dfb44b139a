/*
 * Parcelable set of five integers: spuId, lowPrice, highPrice, stock and award. It travels inside
 * SeedingGoods, which supplies SeedingGoods.getSpuId.
 */
package com.cymerio.component.seeding

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SpuExtra(val spuId: Int, val lowPrice: Int, val highPrice: Int, val stock: Int, val award: Int) : Parcelable {

    /**
     * The five reads must follow the writeToParcel order exactly. Since all fields are Int,
     * swapping two would mix up values such as lowPrice and highPrice without any error.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(spuId)
        writeInt(lowPrice)
        writeInt(highPrice)
        writeInt(stock)
        writeInt(award)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SpuExtra> = object : Parcelable.Creator<SpuExtra> {
            override fun createFromParcel(source: Parcel): SpuExtra = SpuExtra(source)
            override fun newArray(size: Int): Array<SpuExtra?> = arrayOfNulls(size)
        }
    }
}
