/*
 * Callback AgentAdapter invokes with the agent whose sign button was tapped.
 */
package com.cymerio.qassistant.openinstall.adpter

import com.cymerio.qassistant.openinstall.repository.SellerInvitationAgent

interface OnClickSignListener {

    fun onClickSign(model : SellerInvitationAgent)
}
