/*
 * The answer to the agent-binding call, carrying the binding. @Keep stops shrinking from stripping
 * or renaming it.
 */
package com.cymerio.track.repository

import androidx.annotation.Keep
import com.cymerio.component.track.BindAgentInfo

@Keep
data class ReportAgentResp(val bindAgent: BindAgentInfo)
