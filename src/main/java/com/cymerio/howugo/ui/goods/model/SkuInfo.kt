/*
 * Holds one stock-keeping unit of a goods item and derives display strings for quantity, earnings
 * and prices from its stored integer amounts. It travels between Android components as a
 * Parcelable: the Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * so the two must change together.
 */
package com.cymerio.howugo.ui.goods.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Keeps the class and its members from being removed or renamed by code shrinking.
 */
@Keep
data class SkuInfo(
        val skuid: Int,
        val spuid: Int,
        val price: Int,
        val stock: Int,
        val sales: Int,
        val skucode: String,
        val imgurl: String,
        val updatetime: String,
        val skuattrlist: List<SkuAttr>,
        val spuname: String,
        val attr: String,
        var quant: Int = 1,
        var showprice: Int,
        var allyCommission:Int,
        var platformAward:Int
) : Parcelable {
    /**
     * Puts quant between fixed prefix and suffix text, so a quant of 3 renders as 共3件.
     */
    val quantity: String
        get() = "共${quant}件"

    /**
     * Commission comes first and award second, each after its own one-character label, with two
     * spaces between them.
     */
    val salaryStr: CharSequence
        get() {
            val commissionStr = allyCommission.formatPriceCompact()
            val awardStr = platformAward.formatPriceCompact()
            return "赚$commissionStr  " +
                    "奖$awardStr"
        }

    /**
     * Line total from unit price times quantity, so price 1500 with quant 3 formats 4500.
     */
    val sumPrice: String
        get() = (price * quant).formatPriceCompact()

    val priceStr: String
        get() = price.formatPriceCompact()

    /**
     * Null strings are read back as empty strings and a missing attribute list as an empty list,
     * which keeps the non-null properties non-null.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.createTypedArrayList(SkuAttr.CREATOR) ?: emptyList(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(skuid)
        writeInt(spuid)
        writeInt(price)
        writeInt(stock)
        writeInt(sales)
        writeString(skucode)
        writeString(imgurl)
        writeString(updatetime)
        writeTypedList(skuattrlist)
        writeString(spuname)
        writeString(attr)
        writeInt(quant)
        writeInt(showprice)
        writeInt(allyCommission)
        writeInt(platformAward)
        // Gives the with block a Unit value to match the overridden return type.
        Unit
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which is where the Android Parcelable machinery looks
         * for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SkuInfo> = object : Parcelable.Creator<SkuInfo> {
            override fun createFromParcel(source: Parcel): SkuInfo = SkuInfo(source)
            override fun newArray(size: Int): Array<SkuInfo?> = arrayOfNulls(size)
        }
    }
}
