/*
 * Callback that receives the SumMsgInfo of a clicked message-list row.
 */
package com.cymerio.qassistant.ui.message.adapter

import com.cymerio.qassistant.ui.message.model.SumMsgInfo

interface OnMsgListClickItemListener {

    fun onItemClick(msg: SumMsgInfo)

}
