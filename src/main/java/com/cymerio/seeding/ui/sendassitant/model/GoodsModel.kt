/*
 * Describes a goods item that Gson reads through the serialized field names and that Android
 * passes between components as a Parcelable. It derives a price range, a salary range and a first
 * image URL from its fields, and builds a SeedingGoods from it. The Parcel constructor must read
 * the fields in the same order in which writeToParcel writes them.
 */
package com.cymerio.seeding.ui.sendassitant.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.component.seeding.SpuExtra
import com.cymerio.framework.lang.empty
import kotlin.ranges.IntRange

@Keep
data class GoodsModel(@SerializedName("spuid")
                      val spuId: String,
                      @SerializedName("name") val goodsName: String,
                      @SerializedName("turnurl") val imageUrl: String,
                      var extra: SpuExtra?):
    Parcelable {
    /**
     * Reads the fields in write order (spuId, goodsName, imageUrl, extra); any null string becomes
     * "".
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readParcelable<SpuExtra>(SpuExtra::class.java.classLoader)
    )

    fun generateSeedingGoods(): SeedingGoods {
        // spuId is not passed on, and String.empty() fills the first argument.
        return SeedingGoods(String.empty(), extra, goodsName, imageUrl)
    }

    val priceRange: IntRange
        get() = extra?.run { IntRange(lowPrice, highPrice) } ?: IntRange(0, 0)

    val salaryRange: IntRange
        get() = extra?.run { IntRange(award, award) } ?: IntRange(0, 0)

    val url: String
        get() = imageUrl.split(",").firstOrNull() ?: ""

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(spuId)
        dest.writeString(goodsName)
        dest.writeString(imageUrl)
        dest.writeParcelable(extra, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoodsModel> = object : Parcelable.Creator<GoodsModel> {
            override fun createFromParcel(source: Parcel): GoodsModel = GoodsModel(source)
            override fun newArray(size: Int): Array<GoodsModel?> = arrayOfNulls(size)
        }
    }
}
