/*
 * Callback that hands one received text string to its listener.
 */
package com.cymerio.user

interface OnGetTextListener {

    fun onTextReceived(text: String)
}
