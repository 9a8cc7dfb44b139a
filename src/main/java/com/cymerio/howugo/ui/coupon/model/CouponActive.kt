/*
 * Holds one coupon as read from JSON, with Gson field names mapped by SerializedName, and lets it
 * pass between Android components as a Parcelable. Derived properties read status and couponId to
 * decide availability and the newcomer case, and build a display title. The Parcel constructor and
 * writeToParcel must handle the fourteen fields in the same order and with the same types. CREATOR
 * connects that constructor to the platform.
 */
package com.cymerio.howugo.ui.coupon.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.howugo.ui.goods.model.formatPriceCompact
import com.cymerio.howugo.ui.goods.model.formatPriceWithPrefix

@Keep
data class CouponActive(
    val type: String,
    @SerializedName("coupon_id")
    val couponId: String,
    val name: String,
    var money: String,
    @SerializedName("full_money")
    val fullMoney: Int,
    @SerializedName("start_time")
    var startTime: String,
    @SerializedName("end_time")
    var endTime: String,
    @SerializedName("create_time")
    val createTime: String,
    val status: Int,
    val remarks: String,
    @SerializedName("effective_time")
    val effectiveTime: Int,
    @SerializedName("expire_day")
    val expireDay: Int,
    val goodsLimit: Int,
    val fixed: Int
) : Parcelable {
    val isAvailable: Boolean get() = status == 1
    val isNewcomerCoupon: Boolean get() = couponId == "10000"
    val showTitle: String
        get() {
            // Coupons with a threshold read as "name 满X减Y" (spend X, save Y). The coupon with id
            // "10000", and coupons whose fullMoney is zero or less, use the flat "下单立减" form
            // instead.
            return if (couponId != "10000" && fullMoney > 0) {
                "$name 满${fullMoney.formatPriceCompact()}减${money.toIntOrZero().formatPriceCompact()}"
            } else {
                val cost = money.toIntOrZero()
                // An amount that converts to 0 shows as "¥?" rather than as a zero price.
                val costDesc = if (cost != 0) cost.formatPriceWithPrefix() else "¥?"
                "${name}下单立减$costDesc"
            }
        }

    /**
     * Null strings from the parcel become empty strings, so an unparcelled coupon never holds null
     * in its non-null String fields.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readInt(),
        source.readString() ?: "",
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(type)
        writeString(couponId)
        writeString(name)
        writeString(money)
        writeInt(fullMoney)
        writeString(startTime)
        writeString(endTime)
        writeString(createTime)
        writeInt(status)
        writeString(remarks)
        writeInt(effectiveTime)
        writeInt(expireDay)
        writeInt(goodsLimit)
        writeInt(fixed)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CouponActive> = object : Parcelable.Creator<CouponActive> {
            override fun createFromParcel(source: Parcel): CouponActive = CouponActive(source)
            override fun newArray(size: Int): Array<CouponActive?> = arrayOfNulls(size)
        }

    }
}
