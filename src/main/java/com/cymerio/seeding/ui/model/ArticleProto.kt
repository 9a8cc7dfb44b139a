/*
 * Wraps one seeding article record and derives display data from it. Its JSON content is parsed
 * lazily into an ArticleContent that is cached in aContent, and that parsed goods list drives
 * goodsList, goodsIdList, goodsImageList and seedingGoodsList. Callers fill goodsSumList through
 * applyGoods with summary entries looked up by spuId. getGoodModel, getGoodsSum, seedingGoodsList,
 * priceRange and salaryRange then read from that list, so they find no summaries until applyGoods
 * has run.
 */
package com.cymerio.seeding.ui.model

import androidx.annotation.Keep
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.framework.lang.toLongOrZero
import com.cymerio.framework.time.formatDateTimeShort
import com.cymerio.seeding.ui.material.model.ArticleContent
import com.cymerio.seeding.ui.material.model.ArticleModel
import com.cymerio.seeding.ui.moments.model.Author
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.text.isNullOrBlank

@Keep
data class ArticleProto(
    val id: String,
    val uid: String?,
    val nick: String?,
    val headurl: String?,
    val desc: String,
    val topics: String,
    val content: String,
    val createTime: String?,
    val status: Int,
    val spuId: String,
    val videourl: String,
    val videoSnapshot: String,
    val label: String,
    val priority: Int,
    var copyCount: Int,
    val saveCount: Int,
    val shareCount: Int,
    val hotValue: Int,
    var info: GoodsSumInfo? = null
) {
    /**
     * Holds the parsed content once a parse succeeds, so later reads skip JSON parsing.
     */
    var aContent: ArticleContent? = null
    /**
     * applyGoods appends to whatever this list already holds rather than clearing it first.
     */
    var goodsSumList: MutableList<GoodsSumInfo>? = mutableListOf()

    // Counts from 10000 on are shown in units of ten thousand with a "w" suffix
    private fun calculateCount(count: Int): String {
        return when {
            count < 10000 -> "$count"
            // The BigDecimal scale of 4 divides by ten thousand, and FLOOR truncates to one
            // decimal: 12345 becomes 1.2345, printed as 1.2w.
            count in 10000..99999 -> {
                val formatter = DecimalFormat("0.#")
                formatter.roundingMode = RoundingMode.FLOOR
                formatter.format(BigDecimal.valueOf(count.toLong(), 4)).toString() + "w"
            }

            // This format keeps no decimals and uses DecimalFormat's default rounding: 123456
            // becomes 12.3456, printed as 12w.
            count >= 100000 -> {
                DecimalFormat("#").format(count / 10000f).toString() + "w"
            }

            else -> "0"
        }
    }

    fun applyGoods(idList: List<Int>, goodsSumMap: Map<String, GoodsSumInfo>) {
        if (goodsSumList == null) {
            goodsSumList = mutableListOf()
        }
        // When the content lists no goods, the supplied numeric ids are used instead. They are
        // turned into strings to match the map keys, and distinct keeps a repeated id from adding
        // two entries.
        if (goodsList.isEmpty()) {
            for (spuId in idList.map { "$it" }.distinct()) {
                if (goodsSumMap[spuId] != null) {
                    goodsSumList!!.add(goodsSumMap.getValue(spuId))
                }
            }
        } else {
            for (spuId in goodsList.mapNotNull { it.spuId }.distinct()) {
                if (goodsSumMap[spuId] != null) {
                    goodsSumList!!.add(goodsSumMap.getValue(spuId))
                }
            }
        }
    }

    fun applyGoods(goodsSumMap: Map<String, GoodsSumInfo>) {
        if (goodsSumList == null) {
            goodsSumList = mutableListOf()
        }
        for (spuId in goodsList.mapNotNull { it.spuId }.distinct()) {
            if (goodsSumMap[spuId] != null) {
                goodsSumList!!.add(goodsSumMap.getValue(spuId))
            }
        }
    }

    val copyCountText get() = calculateCount(copyCount)

    val saveCountText get() = calculateCount(saveCount)

    val shareCountText get() = calculateCount(shareCount)

    /**
     * Empty content yields null without any parsing.
     */
    private fun getArticleContent() = (this.aContent ?: content.takeIf(String::isNotEmpty)?.run {
        GsonUtils.instance.fromJson(this, ArticleContent::class.java)?.also { this@ArticleProto.aContent = it }
    })

    fun getArticleModel() = ArticleModel(
        id = id,
        uid = uid ?: "",
        desc = desc,
        topics = topics,
        content = getArticleContent(),
        createTime = createTime ?: "",
        status = status,
        author = Author(uid ?: "", nick ?: "", headurl ?: ""),
        spuId = spuId.toIntOrZero()
    )

    fun getGoodModel(spuId: String): GoodsModel? {
        // Compares the string form of each entry's spuId with the argument.
        return goodsSumList?.find { "${it.spuId}" == spuId }?.let {
            GoodsModel(spuId, it.spuinfo.name, it.spuinfo.turnurl, it.lowprice, it.award)
        }
    }

    val goodsCount get() = goodsIdList.distinct().count()

    /**
     * Null or blank ids are dropped before converting, so the non-null assertion does not fail.
     */
    val goodsIdList get() = goodsList.filter { !it.spuId.isNullOrBlank() }.map { it.spuId!!.toIntOrZero() }

    /**
     * Drops goods whose spuId converts to 0. A null spuId gives null, which is not 0, so those
     * goods are kept.
     */
    val goodsList get() = getArticleContent()?.goodsList?.filter { it.spuId?.toIntOrZero() != 0 } ?: emptyList()

    val goodsImageList get() = goodsList.filter { it.spuId?.toIntOrZero() != 0 }.mapNotNull { it.imageUrl }

    val seedingGoodsList
        get() = goodsList.map { goods ->
            val spuInfo = goodsSumList?.find { "${it.spuId}" == goods.spuId }
            SeedingGoods(
                localPath = goods.imageUrl ?: "",
                spuExtra = spuInfo?.spuExtra,
                goodsName = spuInfo?.spuinfo?.name ?: "",
                goodsImg = spuInfo?.spuinfo?.imageUrl ?: ""
            )
        }

    /**
     * Matches on the numeric id inside spuinfo, unlike getGoodModel, which uses the entry's own
     * spuId.
     */
    fun getGoodsSum(key: Int) = goodsSumList?.find { it.spuinfo.spuid == key }

    val priceRange
        get() = ArrayList<Int>().apply {
            goodsSumList?.forEach {
                // Only positive prices count: low 500/high 900 plus low 300/high 0 gives 300..900.
                // With no positive price the range is 0..0.
                if (it.lowprice > 0) add(it.lowprice)
                if (it.highprice > 0) add(it.highprice)
            }
        }.run {
            if (isNotEmpty()) {
                sort()
                first()..last()
            } else 0..0
        }

    val salaryRange
        get() = (goodsSumList?.map { it.award }?.sorted() ?: emptyList()).run {
            if (isNotEmpty()) first()..last() else 0..0
        }

    val publishTime: CharSequence
        get() = createTime?.toLongOrZero()?.run { formatDateTimeShort(this * 1000) } ?: String.empty()
}
