/*
 * Declares an ARouter provider for task tips: showing or hiding tip messages, queuing an order tip
 * on a DialogOrderManager, and starting or stopping a tip timer.
 */
package com.cymerio.component.task

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider
import com.cymerio.achitecture.DialogOrderManager

interface ITaskTipServer : IProvider {
    fun showTipMessage(activity: Context?, tipMessage:String)
    fun showOrderTip(dialogOrderManager : DialogOrderManager,activity: Context?)
    fun hideTip()
    fun startTipTimer()
    /**
     * Both refreshTaskTip and checkTaskTip default to startTipTimer unless an implementation
     * overrides them.
     */
    fun refreshTaskTip() = startTipTimer()
    fun checkTaskTip() = startTipTimer()
    fun stopTipTimer()
}
