/*
 * Callback that SystemMessageAdapter invokes with the message of a tapped or long-pressed row.
 */
package com.cymerio.qassistant.ui.message.adapter

import com.cymerio.qassistant.ui.message.model.SystemMsg

interface OnClickItemListener {

    fun onItemClick(msg: SystemMsg)

    fun onItemLongClick(msg: SystemMsg)

}
