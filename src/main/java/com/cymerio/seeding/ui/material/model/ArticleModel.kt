/*
 * Holds one article's data and derives goods details from two sources: the goods list inside
 * content and the separately filled goodsSumInfos list. The derived properties recompute image
 * URLs, names, spu ids and a price range on every access, with no caching. The model crosses
 * Android components as a Parcelable, so writeToParcel and the Parcel constructor must keep the
 * same field order. Only the eight constructor fields before spuId are parcelled, so spuId,
 * goodsSumInfos and goodsSumInfoMap come back at their defaults.
 */
package com.cymerio.seeding.ui.material.model

import android.os.Parcel
import android.os.Parcelable
import com.cymerio.component.seeding.PlantGoods
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.seeding.ui.model.GoodsSumInfo
import com.cymerio.seeding.ui.moments.model.Author

// 文章
class ArticleModel(
    val id: String,
    val uid: String,
    val desc: String,
    val topics: String,
    val content: ArticleContent?,
    val createTime: String,
    val status: Int,
    val author: Author?,
    val spuId: Int = 0
) : Parcelable {
    /**
     * Callers fill this after construction. Its first entry feeds imageUrl2 and spuName, and all
     * entries feed priceRange. It is left out of equals, hashCode and the parcel.
     */
    var goodsSumInfos: MutableList<GoodsSumInfo> = mutableListOf()
    val goodsSumInfoMap: MutableMap<String, GoodsSumInfo> = linkedMapOf()
    /**
     * Returns "" when goodsSumInfos is empty, but null when the first entry has no spuinfo or no
     * image URL, so callers must handle both cases.
     */
    val imageUrl2: String?
        get() {
            if (goodsSumInfos.isEmpty()) {
                return ""
            }
            return goodsSumInfos[0].spuinfo?.imageUrl
        }

    /**
     * Uses the same empty-versus-null split as imageUrl2, but reads the first entry's name.
     */
    val spuName: String?
        get() {
            if (goodsSumInfos.isEmpty()) {
                return ""
            }
            return goodsSumInfos[0].spuinfo?.name
        }

    val spuIds: List<Int>
        get() {
            // goodsList is never null here, so this check only catches an empty list.
            if (goodsList.isNullOrEmpty()) {
                return emptyList()
            }
            // Entries with a null or empty spuId are dropped, and the rest are converted with
            // toIntOrZero in list order.
            return goodsList!!.filter { !it.spuId.isNullOrEmpty() }.map { it.spuId!!.toIntOrZero() }
        }

    /**
     * Skips goods whose spuId is null, blank or exactly "0", then drops those that have no image
     * URL.
     */
    val imageUrls: List<String>
        get() = goodsOrEmpty.filter { it.spuId != "0" && !it.spuId.isNullOrBlank() }
            .mapNotNull { it.imageUrl }


    /**
     * 空安全访问
     */
    val goodsOrEmpty: List<PlantGoods>
        get() = content?.goodsList.orEmpty()

    /**
     * 判空
     */
    val goodsList: List<PlantGoods>
        get() = content?.goodsList.orEmpty()

    /**
     * Spans the smallest to the largest positive price across all entries, counting lowprice and
     * highprice separately. For entries (0, 500) and (1200, 1500) the list becomes [500, 1200,
     * 1500] and the range is 500..1500. An empty list, or one with only non-positive prices, gives
     * 0..0.
     */
    val priceRange: IntRange
        get() {
            if (goodsSumInfos.isEmpty()) return IntRange(0, 0)
            val sortedArray = mutableListOf<Int>()
            goodsSumInfos.forEach {
                if (it.lowprice > 0) sortedArray.add(it.lowprice)
                if (it.highprice > 0 ) sortedArray.add(it.highprice)
            }
            return if (sortedArray.isNotEmpty()) {
                sortedArray.sort()
                IntRange(sortedArray.first(), sortedArray.last())
            } else {
                IntRange(0,0)
            }
        }

    /**
     * Reads values in exactly the order writeToParcel writes them. Null strings become "" and
     * spuId falls back to 0.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readParcelable<ArticleContent?>(ArticleContent::class.java.classLoader),
        source.readString() ?: "",
        source.readInt(),
        source.readParcelable<Author?>(Author::class.java.classLoader)
    )

    /**
     * Any field added here needs a matching read at the same position in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(uid)
        writeString(desc)
        writeString(topics)
        writeParcelable(content, 0)
        writeString(createTime)
        writeInt(status)
        writeParcelable(author, 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Compares every constructor property including spuId, but not goodsSumInfos or
     * goodsSumInfoMap, so articles with different loaded summaries are equal. hashCode uses the
     * same set of properties.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ArticleModel) return false
        return id == other.id &&
                uid == other.uid &&
                desc == other.desc &&
                topics == other.topics &&
                content == other.content &&
                createTime == other.createTime &&
                status == other.status &&
                author == other.author &&
                spuId == other.spuId
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + uid.hashCode()
        result = 31 * result + desc.hashCode()
        result = 31 * result + topics.hashCode()
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + createTime.hashCode()
        result = 31 * result + status
        result = 31 * result + (author?.hashCode() ?: 0)
        result = 31 * result + spuId
        return result
    }

    override fun toString(): String {
        return "ArticleModel(id=$id, uid=$uid, desc=$desc, topics=$topics, content=$content," +
                " createTime=$createTime, status=$status, author=$author, spuId=$spuId)"
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism looks
         * up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ArticleModel> =
            object : Parcelable.Creator<ArticleModel> {
                override fun createFromParcel(source: Parcel): ArticleModel =
                    ArticleModel(source)

                override fun newArray(size: Int): Array<ArticleModel?> = arrayOfNulls(size)
            }
    }
}
