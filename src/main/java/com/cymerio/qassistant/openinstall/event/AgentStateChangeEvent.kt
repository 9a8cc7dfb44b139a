/*
 * An event that carries an optional AgentWxModel, which is null by default.
 */
package com.cymerio.qassistant.openinstall.event

import com.cymerio.qassistant.openinstall.model.AgentWxModel

data class AgentStateChangeEvent(val agentModel:AgentWxModel? = null)
