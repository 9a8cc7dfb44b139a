/*
 * Implementers receive the newly chosen send time as a Long.
 */
package com.cymerio.seeding.ui.sendassitant

/**
 * @Description 指定发送时间变更监听
 */
interface OnTimeChangedListener {
    fun onTimeChanged(time: Long)
}
