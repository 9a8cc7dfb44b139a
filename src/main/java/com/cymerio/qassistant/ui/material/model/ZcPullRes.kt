/*
 * Pull response holding article JSON, authors and download stats; equality is overridden because
 * downStat is an array.
 */
package com.cymerio.qassistant.ui.material.model

import androidx.annotation.Keep

import com.cymerio.qassistant.ui.moments.model.Author

@Keep
data class ZcPullRes(
    val detailList: List<ArticleJson>,
    val baseList: List<Author>,
    val downStat: Array<DownloadStat>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ZcPullRes

        if (detailList != other.detailList) return false
        if (baseList != other.baseList) return false
        // Compares array elements, not references as the generated equals would.
        if (!downStat.contentEquals(other.downStat)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = detailList.hashCode()
        result = 31 * result + baseList.hashCode()
        // contentHashCode keeps hashing consistent with the element-wise equals.
        result = 31 * result + downStat.contentHashCode()
        return result
    }
}
