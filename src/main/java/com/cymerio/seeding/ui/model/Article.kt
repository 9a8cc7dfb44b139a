/*
 * Models a seeding article whose goods are parsed lazily from its JSON content and joined with
 * per-goods summary info. The goods list is read from content on first access and cached in
 * aContent. applyGoods must run before salaryRange, priceRange, getGoodsSum and getGoodModel
 * return anything but defaults or null, and before seedingGoodsList gets summary details, since
 * they all read goodsSumList. publishTime treats createTime as seconds and multiplies it by 1000
 * before formatting.
 */
package com.cymerio.seeding.ui.model

import androidx.annotation.Keep
import com.cymerio.component.seeding.PlantGoods
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.safeToInt
import com.cymerio.framework.lang.safeToLong
import com.cymerio.framework.time.formatTime
import kotlin.ranges.IntRange

@Keep
data class Article(
    val id: String,
    val uid: String?,
    val nick: String?,
    val headurl: String?,
    val desc: String,
    val topics: String,
    val content: String,
    val createTime: String?
) {
    private var aContent: ArticleContent? = null
    /**
     * Filled only by applyGoods, and each call appends, so calling it twice repeats entries.
     */
    private var goodsSumList : MutableList<GoodsSumInfo>? = mutableListOf()

    val goodsCount: Int
        get() = goodsIdList.toSet().size

    val salaryRange: IntRange
        get() {
            // Spans the lowest to the highest award: awards 30, 10 and 20 give 10..30, and no
            // summaries give 0..0.
            val sum = goodsSumList?.map { it.award }?.sorted() ?: emptyList()
            return if (sum.isNotEmpty()) {
                IntRange(sum.first(), sum.last())
            } else {
                IntRange(0, 0)
            }
        }

    val publishTime: CharSequence
        get() = createTime?.let { formatTime(it.safeToLong() * 1000) } ?: String.empty()

    fun applyGoods(goodsSumMap: Map<String, GoodsSumInfo>) {
        if (null == goodsSumList) {
            goodsSumList = mutableListOf()
        }
        // Each distinct non-null spuId is looked up once, and ids missing from the map are
        // skipped.
        return goodsList.mapNotNull {
            it.spuId
        }.toSet().forEach{
            if(goodsSumMap[it]!=null){
                goodsSumList!!.add(goodsSumMap[it]!!)
            }
        }
    }

    val priceRange: IntRange
        get() {
            val list = arrayListOf<Int>()
            goodsSumList?.forEach {
                // Non-positive prices are dropped, so lowprice 0 and highprice 50 give 50..50.
                if (it.lowprice > 0) {
                    list.add(it.lowprice)
                }
                if (it.highprice > 0) {
                    list.add(it.highprice)
                }
            }
            return if (list.isNotEmpty()) {
                list.sort()
                IntRange(list.first(), list.last())
            } else {
                IntRange(0, 0)
            }
        }

    val goodsList: List<PlantGoods>
        get() {
            // 首次访问时解析 content
            articleContent
            val ac = aContent ?: return emptyList()
            return ac.goodsList
        }

    val seedingGoodsList: List<SeedingGoods>
        get() {
            val list = arrayListOf<SeedingGoods>()
            goodsList.forEach { plantGoods ->
                val info = goodsSumList?.firstOrNull { it.spuId.toString() == plantGoods.spuId }
                list.add(
                    SeedingGoods(
                        plantGoods.imageUrl ?: "",
                        info?.spuExtra,
                        info?.spuinfo?.name ?: "",
                        info?.spuinfo?.imageUrl ?: ""
                    )
                )
            }
            return list
        }

    val goodsIdList: List<Int>
        get() = goodsList.filter { !it.spuId.isNullOrEmpty() }.map { it.spuId!!.safeToInt() }

    private val articleContent: ArticleContent?
        get() {
            aContent?.let { return it }
            // Empty content leaves aContent null, so later reads check again and return null.
            if (content.isNotEmpty()) {
                aContent = GsonUtils.fromJson(content, ArticleContent::class.java)
            }
            return aContent
        }

    fun getGoodsSum(spuId: Int) = goodsSumList?.firstOrNull { it.spuinfo.spuid == spuId }

    fun getGoodModel(spuId: String): GoodsModel? {
       return goodsSumList?.find { it.spuId.toString() == spuId }?.let {
             GoodsModel(spuId, it.spuinfo.name,  it.spuinfo.turnurl, it.lowprice, it.award)
        }
    }
}
