package com.cymerio.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.cymerio.ui.R

/**
 * A ProgressDialog for downloads with a close button under the progress: the button dismisses
 * the dialog and tells the close listener.
 */
class ProgressTextDialog(context: Context) : ProgressDialog(context) {

    private var closeListener: OnCloseDialogListener? = null

    init {
        // The parent's init has already set the LinearLayout as the content's first child. If it
        // isn't found, no close button is added.
        val content = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as? LinearLayout
        content?.addView(TextView(context).apply {
            setText(R.string.progress_close)
            setTextColor(0xFFFFFFFF.toInt())
            gravity = Gravity.CENTER
            val padding = (context.resources.displayMetrics.density * 8).toInt()
            setPadding(padding, padding, padding, 0)
            setOnClickListener {
                // The close button works even though this dialog is not cancelable. The listener
                // runs after dismissal.
                dismiss()
                closeListener?.onClose()
            }
        })
    }

    fun setCloseListener(listener: OnCloseDialogListener?) {
        closeListener = listener
    }
}
