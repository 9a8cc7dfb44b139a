/*
 * Holds a list of recruiter details; @Keep stops shrinking from removing or renaming it.
 */
package com.cymerio.qassistant.openinstall.repository

import androidx.annotation.Keep

import com.cymerio.qassistant.openinstall.model.AgentRecruiterDetail

@Keep
data class ListRecruitersResponse(val recruiters: List<AgentRecruiterDetail>)
