/*
 * RxJava mapping function that unwraps a RecommendAgents response into its data list of AgentInfo.
 */
package com.cymerio.qassistant.ui.level.repository

import com.cymerio.qassistant.ui.level.model.AgentInfo
import com.cymerio.qassistant.ui.level.model.RecommendAgents
import io.reactivex.functions.Function

object AgentListMapper : Function<RecommendAgents, List<AgentInfo>> {
    override fun apply(recommendAgents: RecommendAgents): List<AgentInfo> {
        return recommendAgents.data
    }
}
