/*
 * Holds one scheduled moment: its text, its pictures tagged with spu ids, and its review and
 * publish state, and derives display values from them. Goods details come in separately through
 * applyGoods, addGoodsExtra or addGoodsExtras and are cached in a private list. The image, price,
 * salary and seeding-goods lookups see only what was added before they are called. Time checks
 * compare the parsed sendTime with the current clock, so their results change as time passes.
 */
package com.cymerio.seeding.ui.moments.model

import androidx.annotation.Keep
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.component.seeding.SpuExtra
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.seeding.ui.model.GoodsSumInfo
import com.cymerio.seeding.ui.sendassitant.model.PictureData
import com.cymerio.seeding.ui.time.parseTimeMillis

@Keep
data class MomentsDetails(
        var id: String,
        val zcId: String = String.empty,
        var desc: String,
        var goodsList: List<PictureData>,

        val author: Author? = null,
        var toUserTitle: String = String.empty,
        val doneTime: String = String.empty,
        var confirm: Int = 0,
        val status: Int = 0,
        val sendTime: String,
        val isRecently: Boolean = false) {

    companion object {
        /**
         * 间隔15分钟
         */
        const val NEXT_TIME_MILLIS = 15 * 60 * 1000

        /**
         * 临近发送30分钟
         */
        const val NEARLY_SEND_MILLIS = 30 * 60 * 1000
        /**
         * 发送超出约定的发送时间1分钟内认为直播，超过则为过期
         */
        const val SEND_THRESHOLD_TIME_MILLIS = 60 * 1000
    }

    /**
     * 获取的商品详情列表
     */
    private var goodsSumList: MutableList<GoodsSumInfo>? = ArrayList()

    private fun isNotEditTime(): Boolean {
        // 距发送时间不足10分钟，不可编辑
        return sendTime.parseTimeMillis() - System.currentTimeMillis() < 10 * 60 * 1000
    }

    private fun isPublishFailed() = status == 2
    private fun isPublished() = status == 1

    /**
     * Timed out once 60000 ms or more have passed since sendTime; 30 s after the send time it is
     * still not timed out.
     */
    private fun isTimeout() = System.currentTimeMillis() - sendTime.parseTimeMillis() >= SEND_THRESHOLD_TIME_MILLIS

    fun canPublished() = !isPublished() && !isTimeout()

    fun getGoodsCount() = getGoodsIds().size

    /**
     * Drops absent ids and those that toIntOrZero maps to 0, and merges duplicates, so two
     * pictures of one goods count once.
     */
    fun getGoodsIds(): Set<Int> {
        val ints = goodsList.mapNotNull { it.spuId }
                .map { it.toIntOrZero() }
        return ints.filter { it != 0 }.toSet()
    }

    /**
     * Unlike getGoodsCount, this counts every picture with a non-empty spuId: spuIds "5" and "5"
     * give 2 here but a goods count of 1.
     */
    fun getGoodsImageCount() = goodsList.count { !it.spuId.isNullOrEmpty() }

    // 处理获取到的商品详情数据
    fun applyGoods(goodsSumMap: Map<Int, GoodsSumInfo>) {
        if (goodsSumList == null) goodsSumList = ArrayList()
        // Adds only ids found in the map, and does not check for duplicates, so calling it twice
        // appends the same entries again.
        getGoodsIds().forEach {
            if (goodsSumMap[it] != null)
                goodsSumList!!.add(goodsSumMap.getValue(it))
        }
    }

    fun addGoodsExtra(extra: SpuExtra, goodsName: String, goodsImg: String) {
        if (goodsSumList == null) goodsSumList = ArrayList()
        if (goodsSumList!!.firstOrNull { it.spuId == extra.spuId } == null)
            goodsSumList!!.add(GoodsSumInfo.fromSpuExtra(extra, goodsName, goodsImg))
    }

    fun addGoodsExtras(seedingGoodsList: List<SeedingGoods>) {
        if (goodsSumList == null) goodsSumList = ArrayList()
        seedingGoodsList.forEach {
            val extra = it.spuExtra
            if (extra != null) {
                if (goodsSumList!!.firstOrNull { sum -> sum.spuId == extra.spuId } == null)
                    goodsSumList!!.add(GoodsSumInfo.fromSpuExtra(extra, it.goodsName, it.goodsImg))
            }
        }
    }

    /**
     * A set drops repeated URLs and keeps first-seen order; ids that are not cached yet, or that
     * have an empty image URL, are skipped.
     */
    fun getGoodsImages(spuIds: List<String>): List<String> = mutableSetOf<String>().apply {
        spuIds.forEach {
            goodsSumList?.firstOrNull { s -> s.spuId == it.toIntOrZero() }?.spuinfo?.imageUrl?.apply {
                if (isNotEmpty()) add(this)
            }
        }
    }.toList()


    /**
     * 根据审核与发布状态返回图片等级
     */
    fun getImageLevel(): Int {
        // Branches are checked in order, so an approved moment with isRecently set returns 3 even
        // if it is already published or timed out.
        return when (confirm) {
            // 审核通过
            1 -> when {
                isRecently -> 3 //临近发送
                isPublished() -> 4 // 已经发布
                isPublishFailed() -> 7 // 自动发布失败
                isTimeout() -> 5 // 超出发送时间1分钟
                else -> 1 // 待发布
            }
            // 驳回
            2 -> if (isTimeout()) 6 else 2
            // 待审核
            else -> when {
                isTimeout() -> 5 // 超出发送时间1分钟
                else -> 0
            }
        }
    }

    /**
     * Pools the positive low and high prices and returns min..max: ranges 10–30 and 20–50 give
     * 10..50, and no prices give 0..0.
     */
    fun getPriceRange(): IntRange {
        mutableListOf<Int>().apply {
            goodsSumList?.forEach {
                if (it.lowprice > 0) add(it.lowprice)
                if (it.highprice > 0) add(it.highprice)
            }
            return when {
                isNotEmpty() -> {
                    sort()
                    first()..last()
                }
                else -> 0..0
            }
        }

    }

    /**
     * Works like getPriceRange but uses the positive award values: awards 0, 8 and 3 give 3..8.
     */
    fun getSalaryRange(): IntRange {
        mutableListOf<Int>().apply {
            goodsSumList?.forEach {
                if (it.award > 0) add(it.award)
            }
            return when {
                isNotEmpty() -> {
                    sort()
                    first()..last()
                }
                else -> 0..0
            }
        }
    }

    fun isApprove() = confirm == 1

    fun isReject() = confirm == 2

    /**
     * Locked once published, or when less than 10 minutes remain before sendTime; 9 minutes before
     * sending, it cannot be edited.
     */
    fun isEditable() = !isPublished() && !isNotEditTime()

    /**
     * Makes one entry per picture, in picture order, matching the cached numeric spuId as a
     * string, so "007" does not match 7. Unmatched pictures get a null extra and an empty name and
     * image.
     */
    fun getSeedingGoodsList(): MutableList<SeedingGoods> = arrayListOf<SeedingGoods>().apply {
        goodsList.forEach { pictureData ->
            val info = goodsSumList?.firstOrNull { it.spuId.toString() == pictureData.spuId }
            add(SeedingGoods(pictureData.imageUrl
                    ?: "", info?.spuExtra, info?.spuinfo?.name ?: "", info?.spuinfo?.imageUrl
                    ?: ""))
        }
    }
}
