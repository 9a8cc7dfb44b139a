/*
 * Carries recommendation and follow statistics as plain counts; the field comments give each
 * count's meaning.
 */
package com.cymerio.qassistant.ui.task.model

import androidx.annotation.Keep

@Keep
data class RecStatReq (
    /**
     * 关注成功人数
     * */
    val confirm: Int,
    /**
     * 加微
     * */
    val success: Int,
    /**
     * 推荐人数
     * */
    val total: Int,
    /**
     * 推荐成功人数
     * */
    val recsuccess: Int
)
