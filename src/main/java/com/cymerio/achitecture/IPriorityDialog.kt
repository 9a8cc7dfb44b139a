/*
 * Contract for dialogs queued by DialogOrderManager, which logs the id getters and calls
 * setOnDismiss before show.
 */
package com.cymerio.achitecture

import androidx.fragment.app.FragmentManager

interface IPriorityDialog {

    /**
     * 获取弹窗的id
     */
    fun getDialogId(): Int

    fun getParentId(): Int

    fun getPriority(): Int

    fun setOnDismiss(callback: OnDialogDismissListener)

    fun show(manager: FragmentManager?)

    fun getDialogTag(): String
}
