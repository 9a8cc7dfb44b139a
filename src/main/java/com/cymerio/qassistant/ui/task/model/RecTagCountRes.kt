/*
 * Holds a count with tag and user string arrays; equality and hashing use object identity, not the
 * array contents.
 */
package com.cymerio.qassistant.ui.task.model

import androidx.annotation.Keep

@Keep
data class RecTagCountRes (
    val count: Int,
    val tagArray: Array<String>,
    val userArray: Array<String>
) {
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
