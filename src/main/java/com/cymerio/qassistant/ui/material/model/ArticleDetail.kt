/*
 * Wraps one article with its parsed goods and, after collectGoodsSums runs, the GoodsSumInfo
 * records for those goods. The derived views (spu ids, first image and name, award and price
 * ranges, GoodsModel lookups) are recomputed on every read from goodsSums. Callers must fill
 * goodsSums first, or these views fall back to empty defaults. getImageUrls rebuilds a spuId-keyed
 * index from goodsSums before looking ids up. Equality and hashing cover only the constructor
 * fields, not the collected summaries.
 */
package com.cymerio.qassistant.ui.material.model

import com.cymerio.component.seeding.PlantGoods
import com.cymerio.framework.lang.toIntValue
import com.cymerio.qassistant.ui.moments.model.Author
import com.cymerio.seeding.ui.model.GoodsModel

class ArticleDetail(
    val id: String,
    val uid: String,
    val desc: String,
    val topics: String,
    val content: ArticleContent?,
    val createTime: String,
    val status: Int,
    val author: Author?
) {
    val goods: List<Goods> get() = content?.goods ?: emptyList()
    /**
     * Null and empty spuIds are dropped before toIntValue converts the rest; collectGoodsSums uses
     * these as map keys.
     */
    val spuIdInts: List<Int> get() = goods.mapNotNull { it.spuId }.filter { it.isNotEmpty() }.map { it.toIntValue() }
    val spuIds: List<String> get() = goods.mapNotNull { it.spuId }.filter { it.isNotEmpty() }
    val plantGoods: List<PlantGoods> get() = content?.goods?.map { it.plantGoods } ?: emptyList()
    /**
     * Filled by collectGoodsSums; it is nullable and publicly settable, so every reader below
     * checks isNullOrEmpty first.
     */
    var goodsSums: MutableList<GoodsSumInfo>? = mutableListOf()
    /**
     * Empty string when there are no summaries; otherwise the first summary's image, which may
     * itself be null.
     */
    val firstImageUrl: String? get() = if (goodsSums.isNullOrEmpty()) "" else goodsSums!![0].spuinfo?.imageUrl
    val firstSpuName: String? get()  = if (goodsSums.isNullOrEmpty()) "" else goodsSums!![0].spuinfo?.name

    /**
     * Spans the smallest to the largest award, e.g. awards 5, 2, 9 give 2..9; 0..0 when there are
     * no summaries.
     */
    val salaryRange: IntRange get()  {
        if (goodsSums.isNullOrEmpty()) return 0..0
        val list = goodsSums!!.map { it.award }.sortedBy { it }
        if (list.isNotEmpty()) return list.first()..list.last()
        return 0..0
    }

    /**
     * Only positive low and high prices are counted, so a zero price never becomes the lower
     * bound; e.g. (0,30) and (10,20) give 10..30, and 0..0 if nothing is positive.
     */
    val priceRange: IntRange get() {
        if (goodsSums.isNullOrEmpty()) return 0..0
        val list = mutableListOf<Int>()
        goodsSums!!.forEach {
            if(it.lowprice > 0) list.add(it.lowprice)
            if(it.highprice > 0) list.add(it.highprice)
        }
        if (list.isNotEmpty()) {
            list.sort()
            return list.first()..list.last()
        }
        return 0..0
    }

    /**
     * Keyed by the spuId's string form; entries are only added or overwritten, never removed.
     */
    private val goodsSumBySpuId = mutableMapOf<String, GoodsSumInfo>()

    /**
     * Compares constructor fields only; goodsSums and the cache are ignored, consistent with
     * hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ArticleDetail) return false

        if (id != other.id) return false
        if (uid != other.uid) return false
        if (desc != other.desc) return false
        if (topics != other.topics) return false
        if (content != other.content) return false
        if (createTime != other.createTime) return false
        if (status != other.status) return false
        if (author != other.author) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + uid.hashCode()
        result = 31 * result + desc.hashCode()
        result = 31 * result + topics.hashCode()
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + createTime.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + (author?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ArticleDetail(id=$id, uid=$uid, desc=$desc, topics=$topics, content=$content, createTime=$createTime, status=$status, author=$author)"
    }

    /**
     * Appends, without clearing, the summary found for each distinct spu id; a second call appends
     * the same entries again.
     */
    fun collectGoodsSums(goodsSumMap: Map<Int, GoodsSumInfo>) {
        goodsSums = goodsSums ?: mutableListOf()
        spuIdInts.distinct().forEach { id ->
            goodsSumMap[id]?.let { goodsSums!!.add(it)}
        }
    }

    /**
     * Returns URLs in the order of the requested ids, skipping ids with no summary or no image.
     */
    fun getImageUrls(spuIds: List<String>): List<String> {
        indexGoodsSums(goodsSums)
        val list = mutableListOf<String>()
        spuIds.forEach { id ->
            goodsSumBySpuId[id]?.spuinfo?.imageUrl?.let { list.add(it) }
        }
        return list
    }

    /**
     * Matches on the spuId's string form and returns null when no summary matches.
     */
    fun getGoodsModel(spuId: String) : GoodsModel? {
        if (goodsSums.isNullOrEmpty()) return null
        val goodsSum = goodsSums!!.firstOrNull { it.spuId.toString() == spuId } ?: return null
        return GoodsModel(spuId, goodsSum.spuinfo.name, goodsSum.spuinfo.turnurl, goodsSum.lowprice, goodsSum.award)
    }

    /**
     * A later entry with the same spuId overwrites an earlier one.
     */
    fun indexGoodsSums(list: List<GoodsSumInfo>?) {
        if (list.isNullOrEmpty()) return
        list.forEach { goodsSumBySpuId[it.spuId.toString()] = it }
    }
}
