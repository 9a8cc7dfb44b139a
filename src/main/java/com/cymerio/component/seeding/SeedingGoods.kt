/*
 * Parcelable goods entry with a local path, an optional SpuExtra, a name and a comma-separated
 * image list. It is the item type that ISeedingService lists and binds, and it is written and read
 * field by field in one fixed order.
 */
package com.cymerio.component.seeding

import android.os.Parcel
import android.os.Parcelable
import com.cymerio.framework.lang.empty

class SeedingGoods(var localPath: String, var spuExtra: SpuExtra? = null, var goodsName: String = String.empty(), var goodsImg: String = String.empty()) : Parcelable {
    /**
     * Reads in the same order that writeToParcel writes. Null strings become empty, while spuExtra
     * stays null when none was written.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readParcelable(SpuExtra::class.java.classLoader),
        source.readString() ?: "",
        source.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(localPath)
        writeParcelable(spuExtra, 0)
        writeString(goodsName)
        writeString(goodsImg)
    }

    override fun describeContents() = 0

    /**
     * Returns the text before the first comma, so "a.jpg,b.jpg" gives "a.jpg". An empty goodsImg
     * gives an empty string.
     */
    fun getFirstImage(): String {
        return goodsImg.split(",").first()
    }

    /**
     * Falls back to 0 when no SpuExtra is attached.
     */
    fun getSpuId(): Int {
        return spuExtra?.spuId ?: 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SeedingGoods> = object : Parcelable.Creator<SeedingGoods> {
            override fun createFromParcel(source: Parcel): SeedingGoods = SeedingGoods(source)
            override fun newArray(size: Int): Array<SeedingGoods?> = arrayOfNulls(size)
        }
    }
}
