/*
 * Pull response with forwarded articles, their authors and each link's download state; equality is
 * redefined so the array compares by content.
 */
package com.cymerio.seeding.ui.material.model

import androidx.annotation.Keep
import com.cymerio.seeding.ui.moments.model.Author

@Keep
data class ZcPullRes(
    /**
     * 转发信息列表
     */
    val detailList: List<ArticleJson>,
    /**
     * 发布人的信息列表
     */
    val baseList: List<Author>,
    /**
     * 链接的下载状态
     */
    val downStat: Array<DownloadStat>
) {
    /**
     * A data class compares the downStat array by reference, so contentEquals is used to compare
     * its elements.
     */
    override operator fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ZcPullRes

        if (detailList != other.detailList) return false
        if (baseList != other.baseList) return false
        if (!downStat.contentEquals(other.downStat)) return false

        return true
    }

    /**
     * Uses contentHashCode so objects that are equal get the same hash.
     */
    override fun hashCode(): Int {
        var result = detailList.hashCode()
        result = 31 * result + baseList.hashCode()
        result = 31 * result + downStat.contentHashCode()
        return result
    }
}
