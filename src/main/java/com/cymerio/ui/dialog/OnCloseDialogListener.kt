package com.cymerio.ui.dialog

/**
 * Told when the user closes a ProgressTextDialog.
 */
interface OnCloseDialogListener {
    /**
     * Called only from the close button, after the dialog is dismissed; other dismissals don't
     * call it.
     */
    fun onClose()
}
