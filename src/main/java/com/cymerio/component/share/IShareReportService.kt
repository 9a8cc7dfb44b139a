/*
 * Declares an ARouter provider that reports share events, operation data and extra key-value
 * pairs.
 */
package com.cymerio.component.share

import com.alibaba.android.arouter.facade.template.IProvider

interface IShareReportService : IProvider {
    /**
     * 分享商品上报
     */
    fun shareGoodsReport(type: Int, data: RecData? = null)

    /**
     * 分享运营数据上报
     */
    fun reportShareData(data: RecData?)

    /**
     * 分享额外数据上报
     */
    fun reportShareExtras(extras: Map<String, String>)
}
