/*
 * Supplies the recommended users, as a list of TagUsers, on request.
 */
package com.cymerio.qassistant.ui.sendassitant

import com.cymerio.qassistant.ui.sendassitant.model.TagUsers

interface OnGetRecommendListener {
    fun getRecommendUsers(): List<TagUsers>
}
