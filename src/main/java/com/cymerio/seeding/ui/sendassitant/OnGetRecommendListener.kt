/*
 * Lets a caller pull the current recommended TagUsers from the implementer as a list.
 */
package com.cymerio.seeding.ui.sendassitant

import com.cymerio.seeding.ui.sendassitant.model.TagUsers

/**
 * @Description 获取推荐名单
 */
interface OnGetRecommendListener {
    fun getRecommendUsers(): List<TagUsers>
}
