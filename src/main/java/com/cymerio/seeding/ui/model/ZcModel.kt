/*
 * Pairs an ArticleProto with a BaseProfile; equality needs both to match, and hash is 31 times the
 * article hash plus the profile hash.
 */
package com.cymerio.seeding.ui.model

import androidx.annotation.Keep

@Keep
data class ZcModel(val article: ArticleProto, val profile: BaseProfile) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ZcModel) return false

        if (article != other.article) return false
        if (profile != other.profile) return false

        return true
    }

    override fun hashCode(): Int {
        var result = article.hashCode()
        result = 31 * result + profile.hashCode()
        return result
    }
}
