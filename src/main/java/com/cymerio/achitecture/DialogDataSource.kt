package com.cymerio.achitecture

class DialogDataSource {

    private val dialogs: MutableList<IPriorityDialog> = mutableListOf()

    fun next(): IPriorityDialog? {
        return if (dialogs.isNotEmpty()) {
            dialogs.apply {
                if (this.size > 1) {
                    // The sort is stable, so equal priorities keep enqueue order. Queued [A:1,
                    // B:2, C:1] returns B, then A, then C.
                    sortByDescending {
                        it.getPriority()
                    }
                }
            }.removeAt(0)
        } else {
            null
        }
    }

    fun hasNext(): Boolean {
        return dialogs.isNotEmpty()
    }

    /**
     * Replaces a queued dialog with the same id; a top-level dialog drops its queued children,
     * a child dialog is queued only while its parent is queued.
     */
    fun add(dialog: IPriorityDialog) {
        dialogs.firstOrNull {
            it.getDialogId() == dialog.getDialogId()
        }?.run {
            dialogs.remove(this)
        }
        // Parent id 0 marks a top-level dialog. Its queued children are dropped before it is
        // added.
        if (dialog.getParentId() == 0) {
            val childDialogs = dialogs.filter {
                it.getParentId() == dialog.getDialogId()
            }
            if (childDialogs.isNotEmpty()) {
                dialogs.removeAll(childDialogs)
            }
            dialogs.add(dialog)
        } else {
            // A child is added only when its parent is still queued. Otherwise it is discarded.
            dialogs.firstOrNull {
                it.getDialogId() == dialog.getParentId()
            }?.run {
                dialogs.add(dialog)
            }
        }
    }

}
