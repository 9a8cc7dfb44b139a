package com.cymerio.widget.dialog

import android.content.DialogInterface

/**
 * Button callback for AlertDialog; which is 0 for positive and 1 for negative.
 */
fun interface OnClickListener {

    /**
     * Called when a button is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which  The button that was clicked: 0 for the positive button,
     * 1 for the negative button.
     */
    fun onClick(dialog: DialogInterface, which: Int)
}
