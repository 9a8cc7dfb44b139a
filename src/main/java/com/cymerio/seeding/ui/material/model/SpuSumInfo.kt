/*
 * Summary of one goods item whose prices and awards are in fen. Its getters pass those fields
 * through formatPrice for display, and derive sold-out and lucky-bag flags.
 */
package com.cymerio.seeding.ui.material.model

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import androidx.annotation.Keep
import com.cymerio.framework.utils.formatPrice

@Keep
data class SpuSumInfo(
    val spuinfo: GoodsInfo,    //商品信息
    val lowprice: Int,   //价格(单位：分)
    val highprice: Int,   //价格(单位：分)
    val sales: Int,   //已售
    val stock: Int, //库存
    val award: Int,    //赚免单最高金额
    val showPrice: Int, //移动端展示金额
    val platformHighAward: Int,  //分享赚金额最高佣金(单位：分)
    val platformLowAward: Int,   //分享赚金额最低佣金(单位：分)
    val lowAward: Int,     //赚免单最低金额
    var extra: GoodsExtra?,    //扩展信息
    val luckyBag: LuckyBagInfo? //福袋信息
) {
    //商品价格
    fun getGoodsPrice(textSize: Int = 13): CharSequence {
        val price = SpannableString(formatPrice(lowprice))
        // Only the first character gets the given size, in dip because the second argument is
        // true.
        price.setSpan(AbsoluteSizeSpan(textSize, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return price
    }

    //进货价
    fun getPurchasePrice(textSize: Int = 13): CharSequence {
        val price =
            SpannableString(formatPrice(lowprice - lowAward - platformLowAward))
        price.setSpan(AbsoluteSizeSpan(textSize, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return price
    }

    //是否售完
    val isSellout: Boolean get() {
        // Counts as sold out when there is no stock or when spuinfo.status is 2.
        return stock <= 0 || spuinfo.status == 2
    }

    //是否是福袋商品
    val isLuckyBagGoods: Boolean get() {
        return null != luckyBag
    }

    //赚免单佣金
    val goodsAward: String get() {
        var firstWord = formatPrice(lowAward)
        // Shows a range only when award is set and above lowAward: 100 and 300 give
        // formatPrice(100)~formatPrice(300, ""). Otherwise only the low value is shown.
        if (award != 0 && award > lowAward) {
            firstWord = formatPrice(lowAward) + "~" + formatPrice(award, "")
        }
        return firstWord
    }

    //分享赚佣金
    val goodsPlatformAward: String get() {
        var firstWord = formatPrice(platformLowAward)
        if (platformHighAward != 0 && platformHighAward > platformLowAward) {
            firstWord =
                formatPrice(platformLowAward) + "~" + formatPrice(platformHighAward, "")
        }
        return firstWord
    }

    //可赚佣金合计
    val shareEarn: String get() {
        // Adds only the two low awards, not the high ends.
        val firstWord = (lowAward + platformLowAward)
        return formatPrice(firstWord)
    }
}
