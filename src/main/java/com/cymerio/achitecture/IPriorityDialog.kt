package com.cymerio.achitecture

import androidx.fragment.app.FragmentManager

/**
 * A dialog that can be queued by DialogOrderManager and ordered by priority.
 */
interface IPriorityDialog {

    /**
     * 获取弹窗的id
     */
    fun getId(): Int

    fun getParentId(): Int

    fun getPriority(): Int

    fun setDismissListener(listener: OnDialogDismissListener?)

    fun show(fragmentManager: FragmentManager)

    fun getTag(): String
}
