/*
 * Callback AgentAdapter invokes with the agent whose join button was tapped.
 */
package com.cymerio.qassistant.ui.level.adapter

import com.cymerio.qassistant.ui.level.model.AgentInfo

interface OnJoinAgentListener {
    fun onJoinAgent(agent: AgentInfo)
}
