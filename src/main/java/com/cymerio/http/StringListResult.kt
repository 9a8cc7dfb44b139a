/*
 * Wraps a string list; @Keep stops shrinking tools from removing or renaming it.
 */
package com.cymerio.http

import androidx.annotation.Keep

@Keep
data class StringListResult(
    val list : List<String>
)
