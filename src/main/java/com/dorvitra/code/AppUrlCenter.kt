/*
 * Builds the H5 seller sale-list URL, appending a uid query only when fansUid differs from the
 * logged-in lastUid.
 */
package com.dorvitra.code

import com.dorvitra.code.http.UriProvider
import com.cymerio.component.auth.LoginUtil

object AppUrlCenter {

    fun buildSaleListUrl(fansUid: String) =
        if (LoginUtil.lastUid.toString() == fansUid) "${UriProvider.getH5BaseUrl()}/seller/saleList" else
            "${UriProvider.getH5BaseUrl()}/seller/saleList?uid=${fansUid}"
}
