/*
 * Holds one tier of a fixed-price rule and renders it as localized text. The text depends on a
 * rule type that the enclosing ExtMap passes in.
 */
package com.cymerio.howugo.ui.goods.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.goods.R

@Keep
data class DiscountModel(
    val count: Int,
    val discount: Int
) : Parcelable {
    /**
     * Reads the two ints in the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(source.readInt(), source.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(count)
        dest.writeInt(discount)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Type 1 formats count with discount as a price without the currency sign. Type 2 treats
     * discount as hundredths, so 850 shows as 8.5 and 800 as 8. Any other type gives an empty
     * string.
     */
    fun getTitle(type: Int): String {
        return when (type) {
            1 -> RuntimeInfo.sAppContext.getString(R.string.fixed_price_sum_fmt, count, formatPriceWithPrefix(discount, String.empty))
            2 -> {
                val discountText: Number = if (discount % 100 == 0) {
                    discount / 100
                } else {
                    discount / 100f
                }
                RuntimeInfo.sAppContext.getString(
                    R.string.fixed_price_discount_fmt,
                    count,
                    discountText.toString()
                )
            }
            else -> String.empty
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiscountModel> = object : Parcelable.Creator<DiscountModel> {
            override fun createFromParcel(source: Parcel): DiscountModel {
                return DiscountModel(source)
            }

            override fun newArray(size: Int): Array<DiscountModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
