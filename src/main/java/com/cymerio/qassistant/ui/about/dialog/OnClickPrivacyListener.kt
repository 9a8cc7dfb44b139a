/*
 * Receives the privacy dialog's agree and cancel choices from its hosting activity.
 */
package com.cymerio.qassistant.ui.about.dialog

interface OnClickPrivacyListener {
    fun onAgree()
    fun onCancel()
}
