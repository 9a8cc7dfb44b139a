/*
 * Pairs an id with a count; Keep stops code shrinking from removing or renaming it.
 */
package com.cymerio.seeding.ui.material.model

import androidx.annotation.Keep

@Keep
data class DownloadStat(val zcId: String, val count: Int)
