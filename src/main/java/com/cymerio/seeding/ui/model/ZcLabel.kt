/*
 * Wraps an array of labels; equals and hashCode compare array contents, since arrays otherwise
 * compare by reference.
 */
package com.cymerio.seeding.ui.model

import androidx.annotation.Keep

@Keep
data class ZcLabel(val labels: Array<String>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as ZcLabel

        if (!labels.contentEquals(other.labels)) return false

        return true
    }

    override fun hashCode(): Int {
        return labels.contentHashCode()
    }
}
