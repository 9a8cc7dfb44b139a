/*
 * Wraps the banner list response; getImgUrls returns a new list of each banner's image URL in
 * order, empty when blist is null or empty.
 */
package com.cymerio.seeding.ui.banner.model

import androidx.annotation.Keep

@Keep
data class QueryBannerRes constructor(val blist: List<BannerData>?) {
    fun getImgUrls(): List<String> =
        ArrayList<String>().apply {
            if (this@QueryBannerRes.blist.isNullOrEmpty()) return@apply
            for (bannerData in this@QueryBannerRes.blist) {
                this.add(bannerData.imgurl)
            }
        }
}
