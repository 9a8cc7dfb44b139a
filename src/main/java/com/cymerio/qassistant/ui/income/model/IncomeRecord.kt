/*
 * Holds the display data for one income row, with its texts ready to show. The secondary
 * constructor builds it from a MiDetail and always sets uid to 0.
 */
package com.cymerio.qassistant.ui.income.model

/**
 * @ Description:    收益记录 Model类
 */
data class IncomeRecord(
        val recordTitle: CharSequence,
        val recordDetail: CharSequence,
        val uid: Long,
        val avatar: String,
        val nick: String,
        var incomeVal: CharSequence,
        var orderId: String,
        var orderState: String
) {
    constructor(miDetail: MiDetail) : this(
            miDetail.getIncomeReason(),
            miDetail.getIncomeDetails(),
            0L,
            miDetail.avatar,
            miDetail.nick,
            miDetail.getIncome(),
            miDetail.orderid,
            miDetail.getOrderState()
    )
}
