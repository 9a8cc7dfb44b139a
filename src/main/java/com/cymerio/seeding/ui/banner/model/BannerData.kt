/*
 * Holds one banner entry from the banner list response; @Keep stops code shrinking from removing
 * or renaming the class and its members.
 */
package com.cymerio.seeding.ui.banner.model

import androidx.annotation.Keep

@Keep
data class BannerData constructor(val id: Int,
                         val title: String,
                         val imgurl: String,
                         val state: Int,
                         val btype: Int,
                         val starttime: String,
                         val endtime: String,
                         val sort: Int,
                         val spuinfo: String)
