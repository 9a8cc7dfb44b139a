/*
 * Describes one shared goods item and turns its optional activity info into display values. Prices
 * fall back to the goods price when the activity gives none, and goodsState maps activity type and
 * state codes to a state object. The two time-span methods format the activity start or end
 * timestamp through one shared formatter. Instances are built from goods details plus a share
 * response by createFromGoods.
 */
package com.cymerio.howugo.share

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty
import com.cymerio.framework.time.isToday
import com.cymerio.framework.time.isTomorrow
import com.cymerio.howugo.share.activity.CallPriceGoodsState
import com.cymerio.howugo.share.activity.IGoodsState
import com.cymerio.howugo.share.activity.LimitDownGoodsState
import com.cymerio.howugo.share.activity.LimitReadyBuyGoodsState
import com.cymerio.howugo.share.activity.LimitTimeBuyGoodsState
import com.cymerio.howugo.share.activity.NoSupportState
import com.cymerio.howugo.share.activity.NormalGoodsState
import com.cymerio.howugo.ui.goods.model.ActivityInfo
import com.cymerio.howugo.ui.goods.model.GoodsDetailsResp
import com.cymerio.howugo.ui.goods.model.formatPriceWithPrefix
import java.util.Calendar

@Keep
data class GoodsShareResp(
        val qrcodeurl: String,
        val spuinfo: ShareSpu,
        val uinfo: ShareUser,
        var shareId: String = String.empty(),
        val shareActionId: String,
        val actInfo: ActivityInfo?
) {
    /**
     * Declared outside the constructor, so it is left out of equals, hashCode, toString and copy,
     * and starts null on every new instance.
     */
    var fromTab: String? = null

    val discountPrice: CharSequence? get() {
        return if (actInfo != null) {
            // Uses the activity price, falling back to the goods price when formatting the
            // activity price gives null.
            formatPriceWithPrefix(actInfo.actPrice) ?: formatPriceWithPrefix(spuinfo.price)
        } else {
            formatPriceWithPrefix(spuinfo.price)
        }
    }


    val originPrice: CharSequence get() {
        // A missing activity and an original price of 0 both select the goods price; for example,
        // a null actInfo gives 0 and so spuinfo.price is used.
        val originPrice = actInfo?.originalPrice ?: 0
        return formatPriceWithPrefix(if (originPrice == 0) spuinfo.price else originPrice)
    }

    /**
     * Recomputed on each read; any type or state pair not matched below, including type 2 with a
     * sub type other than 4, yields NoSupportState.
     */
    val goodsState: IGoodsState get() {
        return when {
            actInfo == null -> NormalGoodsState()
            //限时活动
            actInfo.type == 5 -> {
                when (actInfo.state) {
                    2 -> LimitTimeBuyGoodsState()
                    1 -> LimitReadyBuyGoodsState()
                    else -> NoSupportState()
                }
            }
            actInfo.type == 2 -> {
                when {
                    actInfo.subType == 4 && actInfo.state == 2 -> LimitDownGoodsState()
                    else -> NoSupportState()
                }
            }
            actInfo.type == 8 -> {
                when (actInfo.state) {
                    2 -> CallPriceGoodsState()
                    else -> NoSupportState()
                }
            }
            else -> NoSupportState()
        }
    }

    /**
     * Returns an empty string when there is no activity info; with showImmediately false the
     * day-of-month form is used even for today.
     */
    fun startTimeSpan(showImmediately: Boolean = false): String {
        val info = actInfo ?: return String.empty()
        // startTs is in seconds, so it is scaled by 1000 to milliseconds for Calendar.
        val calendar = Calendar.getInstance().apply { timeInMillis = info.startTs * 1000 }
        return run{
            when {
                // A day named in words prints hour and minute, e.g. "今天14:30开始"; otherwise the day
                // of month comes first, e.g. "05日14:30开始".
                showImmediately && calendar.isToday() -> Calendar.HOUR_OF_DAY to "今天%02d:%02d开始"
                showImmediately && calendar.isTomorrow() -> Calendar.HOUR_OF_DAY to "明天%02d:%02d开始"
                else -> Calendar.DAY_OF_MONTH to "%02d日%02d:%02d开始"
            }
        }.let { formatTime(it.second, it.first, calendar) }
    }

    /**
     * Mirrors startTimeSpan but reads endTs and ends each text with 结束 instead of 开始.
     */
    fun endTimeSpan(showImmediately: Boolean = false): String {
        val info = actInfo ?: return String.empty()
        val calendar = Calendar.getInstance().apply {
            timeInMillis = info.endTs * 1000
        }
        return run{
            when {
                showImmediately && calendar.isToday() -> Calendar.HOUR_OF_DAY to "今天%02d:%02d结束"
                showImmediately && calendar.isTomorrow() -> Calendar.HOUR_OF_DAY to "明天%02d:%02d结束"
                else -> Calendar.DAY_OF_MONTH to "%02d日%02d:%02d结束"
            }
        }.let { formatTime(it.second, it.first, calendar) }
    }

    /**
     * The field picks how many values fill the format: hour and minute for the two-placeholder
     * texts, or day, hour and minute for the three-placeholder text; for example, hour 9 and
     * minute 7 print as 09:07.
     */
    private fun formatTime(format: String, firstField: Int, calendar: Calendar): String =
        if (firstField == Calendar.HOUR_OF_DAY) {
            String.format(format, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE])
        } else {
            String.format(format, calendar[Calendar.DAY_OF_MONTH], calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE])
        }

    companion object {
        /**
         * Price and show price come from the goods' lowest prices, and both shareActionId and
         * shareId take the response's shareActionId.
         */
        fun createFromGoods(goods: GoodsDetailsResp, shareInfo: SelfShareResp) = GoodsShareResp(
                qrcodeurl = shareInfo.qrcodeurl,
                spuinfo = ShareSpu(
                        spuid = goods.spuinfo.spuid,
                        name = goods.spuinfo.name,
                        imgurl = goods.spuinfo.goodsImgUrl,
                        price = goods.lowPrice,
                        showprice = goods.lowShowPrice
                ),
                uinfo = shareInfo.uinfo,
                shareActionId = shareInfo.shareActionId,
                shareId = shareInfo.shareActionId,
                actInfo = goods.spuinfo.actInfo
        )
    }
}
