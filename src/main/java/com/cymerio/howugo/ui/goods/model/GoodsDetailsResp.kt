/*
 * Holds one goods detail response (a spu, its spec dimensions and its skus) and turns it into
 * display text, images and totals. Most methods take the user's chosen SpecAttrModel list and keep
 * only the skus that `contains` accepts. They then reduce those skus to a price range, image,
 * stock count or earnings text. The properties with no parameters aggregate over every sku.
 * Parcelling writes spuinfo, speclist and skulist in that order, and the Parcel constructor must
 * read them back in the same order.
 */
package com.cymerio.howugo.ui.goods.model

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import androidx.annotation.Keep
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.getSupportColor
import com.cymerio.framework.lang.empty
import com.cymerio.goods.R
import java.util.Locale

@Keep
data class GoodsDetailsResp(
    val spuinfo: SpuInfo,
    val speclist: List<SpuSpec>,
    val skulist: List<SkuInfo>
) : Parcelable {
    //是否满足关系,满足返回true
    private fun contains(sales: List<SkuAttr>, current: List<SpecAttrModel>): Boolean {
        if (current.isEmpty()) {
            return true
        }
        return current.all { spec ->
            sales.firstOrNull { sale -> sale.specid == spec.specid && sale.attrid == spec.attrid } != null
        }
    }

    val commoditySize: String
        get() {
            // Only the multi-spec branch assigns c; the other branches return directly. For two
            // specs named A and B, c is [A, B] and the string is formatted with "A,B".
            val c = if (speclist.isEmpty()) {
                return ""
            } else if (speclist.size == 1) {
                // For a single spec with id 1000, an empty name is used if the spec is named "默认"
                // or its first attribute reads "default" in any case.
                if (speclist[0].specid == 1000) {
                    if (speclist[0].name == "默认") {
                        return RuntimeInfo.sAppContext.getString(R.string.please_select_size).format("")
                    }
                    val locale = Locale.getDefault()
                    val name = speclist[0].spuattrlist[0].name
                    if (name.toLowerCase(locale) == "default") {
                        return RuntimeInfo.sAppContext.getString(R.string.please_select_size).format("")
                    }
                }
                return RuntimeInfo.sAppContext.getString(R.string.please_select_size).format(speclist[0].name)
            } else {
                speclist.map { it.name }
            }
            return RuntimeInfo.sAppContext.getString(R.string.please_select_size).format(c.joinToString(","))
        }

    fun getImageUrl(modelList: List<SpecAttrModel> = emptyList()): String? {
        // With no selection, or when no sku matches, or when the matching sku has an empty imgurl,
        // the spu's goodsImgUrl is used.
        val attr = if (modelList.isEmpty()) {
            null
        } else {
            skulist.firstOrNull { contains(it.skuattrlist, modelList) }
        }
        return if (attr?.imgurl.isNullOrEmpty()) spuinfo.goodsImgUrl else attr?.imgurl
    }

    /**
     * 最低展示价格
     */
    val lowShowPrice: Int
        get() = skulist.minByOrNull { it.showprice }?.showprice ?: 0

    /**
     * 最低成本价
     */
    val lowPrice: Int
        get() = skulist.minByOrNull { it.price }?.price ?: 0

    /**
     * The cost price becomes "low~high" when the matching skus' prices differ. The first bound
     * gets the default prefix and the second an empty prefix. With no matching skus, the
     * zero_price string is used.
     */
    fun getPriceRange(modelList: List<SpecAttrModel> = emptyList()): CharSequence {
        val withPrice = skulist.filter {
            contains(it.skuattrlist, modelList)
        }
        val costPriceList = withPrice.map { it.price }.sortedBy { it }
        val price = when {
            costPriceList.isEmpty() -> RuntimeInfo.sAppContext.getString(R.string.zero_price)
            costPriceList.first() == costPriceList.last() -> costPriceList.first().formatPriceWithPrefix()
            else -> "${costPriceList.first().formatPriceWithPrefix()}~" +
                    costPriceList.last().formatPriceWithPrefix("")
        }
        val withLevel = skulist.filter {
            contains(it.skuattrlist, modelList)
        }

        // Uses the same matching skus as withPrice. It takes the lowest show price, or 0 when none
        // match.
        val showPrice = withLevel.map { it.showprice }.minOrNull() ?: 0
        // The show price is appended after a space only when even the highest cost price is below
        // it. For example, costs [10, 20] with show price 30 produce "price show".
        val temp = if (costPriceList.isNotEmpty() && costPriceList.last() < showPrice) {
            SpannableString("$price ${showPrice.formatPriceWithPrefix()}")
        } else {
            SpannableString(price)
        }
        // The first character is enlarged to 15sp, and the whole cost part is bold.
        temp.setSpan(AbsoluteSizeSpan(15, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        temp.setSpan(StyleSpan(Typeface.BOLD), 0, price.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The appended part starts at price.length + 1 to skip the separating space. It is drawn
        // lighter, at 14sp, and struck through.
        if (price.length < temp.length) {
            temp.setSpan(
                ForegroundColorSpan(getSupportColor(RuntimeInfo.sAppContext, R.color.textColorLight)),
                price.length + 1,
                temp.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            temp.setSpan(AbsoluteSizeSpan(14, true), price.length + 1, temp.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            temp.setSpan(
                StrikethroughSpan(),
                price.length + 1,
                temp.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return temp
    }

    fun getSkuList(modelList: List<SpecAttrModel>): List<SkuInfo> {
        return skulist.filter {
            contains(it.skuattrlist, modelList)
        }
    }

    /**
     * The commission part is always present, showing zero when the largest commission is not
     * positive. The award part is dropped in that case, leaving trailing spaces after the
     * two-space join.
     */
    fun getSalaryStr(modelList: List<SpecAttrModel> = emptyList()): String {
        val skuList = getSkuList(modelList)
        if (skuList.isEmpty()) {
            return String.empty
        }
        val award = skuList.map { it.platformAward }.sorted()
        val com = skuList.map { it.allyCommission }.sorted()
        val minAward = award.first()
        val maxAward = award.last()
        val minCom = com.first()
        val maxCom = com.last()
        val awardStr = when {
            maxAward <= 0 -> String.empty
            minAward == maxAward -> minAward.formatPriceWithPrefix("奖¥")
            else -> minAward.formatPriceWithPrefix("奖¥") + "-" +
                    maxAward.formatPriceWithPrefix(String.empty)
        }
        val comStr = when {
            maxCom <= 0 -> 0.formatPriceWithPrefix("赚¥")
            minCom == maxCom -> minCom.formatPriceWithPrefix("赚¥")
            else -> minCom.formatPriceWithPrefix("赚¥") + "-" +
                    maxCom.formatPriceWithPrefix(String.empty)
        }
        return "$comStr  $awardStr"
    }

    /**
     * Looks across all skus and uses "~" for ranges. A part is omitted when its largest value is
     * 0. Both parts join with "+", and otherwise only the non-blank one is returned.
     */
    val longSalary: CharSequence
        get() {
            val com = skulist.map { it.allyCommission }.sortedBy { it }
            val award = skulist.map { it.platformAward }.sortedBy { it }
            val comStr = if (com.isNotEmpty() && com.last() != 0) {
                if (com.first() == com.last()) com.first().formatPriceWithPrefix("赚¥") else
                    com.first().formatPriceWithPrefix("赚¥") + "~" +
                            com.last().formatPriceWithPrefix(String.empty)
            } else String.empty
            val awardStr = if (award.isNotEmpty() && award.last() != 0) {
                if (award.first() == award.last()) award.first().formatPriceWithPrefix("奖¥") else
                    award.first().formatPriceWithPrefix("奖¥") + "~" +
                            award.last().formatPriceWithPrefix(String.empty)
            } else String.empty
            return when {
                comStr.isNotBlank() -> {
                    if (awardStr.isNotBlank()) {
                        "$comStr+$awardStr"
                    } else {
                        comStr
                    }
                }
                else -> awardStr
            }
        }

    val shareSalary: CharSequence
        get() {
            // The minimum commission and minimum award may come from different skus. For example,
            // skus (com 5, award 1) and (com 2, award 4) give 2 + 1 = 3.
            val com = skulist.map { it.allyCommission }.minOrNull() ?: 0
            val award = skulist.map { it.platformAward }.minOrNull() ?: 0
            val sum = com + award
            return "分享赚" + sum.formatPriceWithPrefix()
        }

    /**
     * Sums stock over matching skus. An empty selection counts every sku.
     */
    fun getStock(modelList: List<SpecAttrModel> = emptyList()): Int = getSkuList(modelList).sumOf { skuInfo -> skuInfo.stock }
    fun getStockStr(modelList: List<SpecAttrModel> = emptyList()): String {
        return "剩余 ${getStock(modelList)} 件"
    }

    val service: String
        get() = spuinfo.serviceList.joinToString(" · ")

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must mirror the read order in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(spuinfo, 0)
        dest.writeTypedList(speclist)
        dest.writeTypedList(skulist)
    }

    /**
     * spuinfo must be present in the parcel, or `!!` throws. Missing lists fall back to empty
     * lists.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<SpuInfo>(SpuInfo::class.java.classLoader)!!,
        source.createTypedArrayList(SpuSpec.CREATOR) ?: listOf(),
        source.createTypedArrayList(SkuInfo.CREATOR) ?: listOf()
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoodsDetailsResp> = object : Parcelable.Creator<GoodsDetailsResp> {
            override fun createFromParcel(source: Parcel): GoodsDetailsResp {
                return GoodsDetailsResp(source)
            }

            // Returns an array of nulls of the requested size.
            override fun newArray(size: Int): Array<GoodsDetailsResp?> {
                return arrayOfNulls(size)
            }
        }
    }
}
