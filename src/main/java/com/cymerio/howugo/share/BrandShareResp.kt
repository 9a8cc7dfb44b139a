/*
 * Holds a brand share response; imageList maps each goods entry to its image URL, keeping list
 * order.
 */
package com.cymerio.howugo.share

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty

@Keep
data class BrandShareResp(
        val qrcodeurl: String,
        val spuinfo: List<ShareSpu>,
        val mallinfo: ShareMall,
        val uinfo: ShareUser,
        var shareId: String = String.empty()
) {
    val imageList: List<String>
        get() = spuinfo.map { it.imgurl }
}
