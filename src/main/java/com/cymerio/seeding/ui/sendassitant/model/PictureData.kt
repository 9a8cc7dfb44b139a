/*
 * Pairs an image URL with an optional spuId and defines custom equality for them.
 */
package com.cymerio.seeding.ui.sendassitant.model

import androidx.annotation.Keep

@Keep
data class PictureData(var imageUrl: String?, val spuId: String?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as PictureData
        if (imageUrl != other.imageUrl) return false
        // A null spuId and an empty spuId count as equal, so ("a", null) equals ("a", "").
        if ((spuId.isNullOrEmpty() && other.spuId.isNullOrEmpty())) {
            return true
        }
        if (spuId != other.spuId) return false
        return true
    }

    override fun hashCode(): Int {
        // Combines the two hashes with factor 31; Kotlin's nullable hashCode gives 0 for null.
        var result = imageUrl.hashCode()
        result = 31 * result + spuId.hashCode()
        return result
    }
}
