/*
 * Queues dialogs so that only one shows at a time on the given FragmentManager. show registers
 * this manager as the dialog's dismiss listener and adds it to dataSource, then shows the next
 * entry only if nothing is showing. Each dismissal posts the next entry 200 ms later on the main
 * thread, or clears isShowing when none remain.
 */
package com.cymerio.achitecture

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentManager
import com.cymerio.framework.log.KLog

class DialogOrderManager(private val fragmentManager: FragmentManager) :
  OnDialogDismissListener {

    private val dataSource = DialogDataSource()
    /**
     * True from the first show until a dismissal finds dataSource empty; it keeps a second dialog
     * from opening over the current one.
     */
    private var isShowing = false
    private val handler = Handler(Looper.getMainLooper())

    fun onDestroy() {
        dataSource.let {
            if (dataSource.hasNext()) {
                KLog.info(TAG, "onDestroy but has next")
            }
        }
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDismiss() {
        dataSource.let {
            if (it.hasNext()) {
                handler.postDelayed(
                        {
                            it.next()?.show(getFragmentManager())
                        }, 200
                )
            } else {
                isShowing = false
            }
        }
    }

    fun getFragmentManager(): FragmentManager {
        return fragmentManager
    }

    fun show(dialog: IPriorityDialog) {
        KLog.info(
                TAG,
                "showByOrder tag: ${dialog.getDialogTag()} id:${dialog.getDialogId()}  parentId:${dialog.getParentId()} priority:${dialog.getPriority()}"
        )
        dataSource.apply {
            dialog.setOnDismiss(this@DialogOrderManager)
            add(dialog)
            if (!isShowing && hasNext()) {
                next()?.show(getFragmentManager())
                isShowing = true
            }
        }
    }

    companion object {
        private const val TAG = "DialogOrderManager"
    }
}
