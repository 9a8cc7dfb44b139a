/*
 * Price range, sales, stock and award figures for one SpuInfo item, carried as a Parcelable.
 * Derived properties turn the integer amounts into display text through formatPrice and pack the
 * figures into a SpuExtra, and fromSpuExtra builds the reverse. The secondary constructor reads
 * fields in the same order writeToParcel writes them.
 */
package com.cymerio.seeding.ui.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.cymerio.component.seeding.SpuExtra
import com.cymerio.framework.lang.empty
import com.cymerio.framework.utils.formatPrice

@Keep
data class GoodsSumInfo(
    val spuinfo: SpuInfo,
    val lowprice: Int,
    val highprice: Int,
    val sales: Int,
    val stock: Int,
    val lowAward: Int,
    val award: Int,
    val platformHighAward: Int,
    val platformLowAward: Int
) :
    Parcelable {

    /**
     * The !! throws if the parcel holds a null SpuInfo; writeToParcel always writes the non-null
     * spuinfo first.
     */
    constructor(source: Parcel) : this(
        source.readParcelable(SpuInfo::class.java.classLoader)!!,
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt()
    )

    val salaryDetails: String
        get() {
            var stringBuffer = String.empty()
            // Builds up to two parts: "赚" with award, then "奖" with the platform award. If both
            // awards are 0, the result is empty. Here a lowAward~award range is shown only when
            // the two differ and lowAward > 0, so lowAward 0 with award 300 shows just 300.
            if (this.award != 0) {
                stringBuffer += "赚${if (this.lowAward != this.award && this.lowAward > 0) (this.lowAward.formatPrice() + "~" + this.award.formatPrice(String.empty())) else this.award.formatPrice()}  "
            }
            if (this.platformHighAward != 0) {
                // Unlike the award part, there is no lower bound check here: platformLowAward 0
                // with platformHighAward 500 still gives the range 0~500.
                stringBuffer += "奖${if (this.platformLowAward != this.platformHighAward) (this.platformLowAward.formatPrice() + "~" + this.platformHighAward.formatPrice(String.empty())) else this.platformHighAward.formatPrice()}"
            }
            return stringBuffer
        }

    /**
     * Only award, the high end, goes into SpuExtra, and lowAward and the platform awards are
     * dropped. A round trip through fromSpuExtra therefore loses them.
     */
    val spuExtra: SpuExtra
        get() = SpuExtra(this.spuinfo.spuid, this.lowprice, this.highprice, this.stock, this.award)

    val spuId: Int
        get() = this.spuinfo.spuid


    /**
     * Sum of the two low awards, formatted; for example, 100 + 50 formats 150.
     */
    val lowAward_2: String
        get() = (this.lowAward + this.platformLowAward).formatPrice()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeParcelable(spuinfo, 0)
        writeInt(lowprice)
        writeInt(highprice)
        writeInt(sales)
        writeInt(stock)
        writeInt(lowAward)
        writeInt(award)
        writeInt(platformHighAward)
        writeInt(platformLowAward)
    }

    companion object {
        /**
         * Sales and platform awards get 0, and extra.award fills both lowAward and award, so
         * salaryDetails shows a single value.
         */
        fun fromSpuExtra(extra: SpuExtra, name: String, url: String): GoodsSumInfo {
            return GoodsSumInfo(
                SpuInfo(extra.spuId, name, url),
                extra.lowPrice,
                extra.highPrice,
                0,
                extra.stock,
                extra.award,
                extra.award,
                0,
                0
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<GoodsSumInfo> = object : Parcelable.Creator<GoodsSumInfo> {
            override fun createFromParcel(source: Parcel): GoodsSumInfo = GoodsSumInfo(source)
            override fun newArray(size: Int): Array<GoodsSumInfo?> = arrayOfNulls(size)
        }
    }
}
