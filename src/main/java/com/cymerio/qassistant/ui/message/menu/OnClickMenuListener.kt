package com.cymerio.qassistant.ui.message.menu

interface OnClickMenuListener<T> {
    /** The id of the chosen item. */
    fun onItemClick(item: T?)

    /**
     * Called after every close, including the close that follows a choice.
     */
    fun onDismiss()
}
