/*
 * Builds its layout in code: a spinner above a white text line, on the bg_progress_dialog
 * background. Message and progress are kept in separate fields, so either setter rebuilds the line
 * from both.
 */
package com.cymerio.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import com.cymerio.ui.R

/**
 * A small modal spinner with a message, shown while a request or a download runs; a progress
 * value, once set, is shown after the message as a percentage.
 */
open class ProgressDialog(context: Context, cancelable: Boolean = false) :
    Dialog(context, R.style.CustomBgDialog) {

    private val messageView = TextView(context)
    private var message: CharSequence = ""

    /**
     * -1 means no progress, and the line shows the message alone. Any value of 0 or more is
     * appended, e.g. "Downloading" with 42 shows "Downloading 42%".
     */
    var progress: Int = -1
        /**
         * The JvmName gives this setter a different JVM name. Without it, the setter would clash
         * with setProgress(Int) below, which has the same JVM signature.
         */
        @JvmName("progressValue") set(value) {
            field = value
            updateText()
        }

    init {
        // One flag controls both back-key cancel and outside-touch cancel.
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
        // 16dp converted to pixels for the current screen density.
        val padding = (context.resources.displayMetrics.density * 16).toInt()
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            setBackgroundResource(R.drawable.bg_progress_dialog)
            addView(ProgressBar(context))
            addView(messageView.apply { setTextColor(0xFFFFFFFF.toInt()) })
        })
    }

    fun setMessage(msg: CharSequence) {
        message = msg
        updateText()
    }

    fun setMessage(@StringRes msgId: Int) = setMessage(context.getText(msgId))

    fun setProgress(value: Int) {
        progress = value
    }

    private fun updateText() {
        messageView.text = if (progress >= 0) "$message $progress%" else message
    }
}
