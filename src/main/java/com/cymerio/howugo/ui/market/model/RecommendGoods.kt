/*
 * Describes one recommended goods item that can pass through a Parcel and be shown as a styled
 * price label. The secondary constructor and writeToParcel handle the seven fields in the same
 * order, and CREATOR hands the Parcel to that constructor. priceSpan and buildPriceSpan turn the
 * two integer prices into a SpannableString, reading colors from RuntimeInfo.appContext on each
 * call.
 */
package com.cymerio.howugo.ui.market.model

import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import androidx.annotation.Keep
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.getSupportColor
import com.cymerio.framework.lang.empty
import com.cymerio.goods.R
import com.cymerio.howugo.ui.goods.model.formatPriceWithPrefix

@Keep
data class RecommendGoods(
    val category: Int = 0,//类型id
    val spuid: Int = 0,//商品ID
    val spuname: String = String.empty(),//商品名称
    val spuimg: String = String.empty(),//商品图标
    val price: Int = 0,
    val showprice: Int = 0,
    val mallname: String = String.empty()//供应商名称
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side alone
     * shifts every later value. A null string read back becomes an empty string.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readInt(),
        source.readInt(),
        source.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(category)
        writeInt(spuid)
        writeString(spuname)
        writeString(spuimg)
        writeInt(price)
        writeInt(showprice)
        writeString(mallname)
    }

    override fun describeContents(): Int = 0

    /**
     * Rebuilt on every access from price and showprice, not cached.
     */
    val priceSpan
        get() = buildPriceSpan(price, showprice)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecommendGoods> = object : Parcelable.Creator<RecommendGoods> {
            override fun createFromParcel(source: Parcel): RecommendGoods = RecommendGoods(source)
            override fun newArray(size: Int): Array<RecommendGoods?> = arrayOfNulls(size)
        }

        // Makes priceStr bold and colorHot. When showPrice is higher, it also appends showPriceStr
        // after two spaces, in textColorLight at 10dp and struck through. An equal or lower
        // showPrice leaves only the price.
        fun buildPriceSpan(price: Int, showPrice: Int, sizeDp: Int = 20): CharSequence {
            val priceStr = price.formatPriceWithPrefix()
            val showPriceStr = showPrice.formatPriceWithPrefix()
            val text = if (showPrice > price) {
                SpannableString("$priceStr  $showPriceStr")
            } else {
                SpannableString(priceStr)
            }
            val priceEnd = priceStr.length
            // Starts at index 1, so the first character of priceStr keeps the default size while
            // the color and bold spans cover it from index 0.
            text.setSpan(
                AbsoluteSizeSpan(sizeDp, true),
                1,
                priceEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            text.setSpan(
                ForegroundColorSpan(RuntimeInfo.appContext.getSupportColor(R.color.colorHot)),
                0,
                priceEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            text.setSpan(
                StyleSpan(android.graphics.Typeface.BOLD),
                0,
                priceEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // This is true only in the two-price branch. With a three-character priceStr, priceEnd
            // is 3 and indices 3 and 4 are spaces, so these spans run from 4 to the end.
            if (priceEnd < text.length) {
                text.setSpan(
                    ForegroundColorSpan(RuntimeInfo.appContext.getSupportColor(R.color.textColorLight)),
                    priceEnd + 1,
                    text.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                text.setSpan(
                    AbsoluteSizeSpan(10, true),
                    priceEnd + 1,
                    text.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                text.setSpan(
                    StrikethroughSpan(),
                    priceEnd + 1,
                    text.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return text
        }
    }
}
