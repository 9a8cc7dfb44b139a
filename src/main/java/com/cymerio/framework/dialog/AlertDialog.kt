/*
 * Builds a custom alert dialog. Builder collects text ids and listeners in Params, and create()
 * converts them to AlertParams and hands them to the dialog. onCreate runs when the dialog is
 * first shown; it inflates the layout and applies those values, hiding any part whose id is 0 or
 * whose value is null. The params must therefore be in place before show(), and the view fields
 * are usable only after onCreate.
 */
package com.cymerio.framework.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import com.cymerio.framework.R
import com.cymerio.framework.device.ScreenUtils

/**
 * The constructor is internal, so code outside the module obtains dialogs through Builder.
 */
class AlertDialog internal constructor(context: Context) :
    Dialog(context, R.style.CustomBgDialog) {
    /**
     * Replaced by Builder.create before the dialog is shown; with these defaults every part of the
     * content stays hidden.
     */
    private var params = AlertParams()
    private lateinit var positiveBtn: TextView
    private lateinit var negativeBtn: TextView
    private lateinit var titleTv: TextView
    private lateinit var messageTv: TextView
    private lateinit var customLayout: ViewGroup

    /**
     * These are public so they can be changed after create. They are read at click time, so a null
     * listener still lets the button dismiss the dialog.
     */
    var positiveListener: OnClickListener? = null
    var negativeListener: OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_dialog)
        // 设置Dialog大小
        val window = window
        val lp = window?.attributes
        // Width is 75% of the screen width, e.g. 1080 px gives 810; height wraps the content.
        lp?.width = (ScreenUtils.getScreenWidth() * 0.75).toInt()
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = lp

        // 实例化View
        positiveBtn = findViewById(R.id.positive_btn)
        negativeBtn = findViewById(R.id.negative_btn)
        titleTv = findViewById(R.id.title_tv)
        messageTv = findViewById(R.id.message_tv)
        customLayout = findViewById(R.id.custom_layout)

        // 设置监听
        positiveBtn.setOnClickListener {
            // The positive button reports which = 0 and the negative button which = 1; each then
            // dismisses the dialog.
            positiveListener?.onClick(this, 0)
            dismiss()
        }
        negativeBtn.setOnClickListener {
            negativeListener?.onClick(this, 1)
            dismiss()
        }

        // 设置内容
        if (params.mTitleText != 0) {
            titleTv.setText(params.mTitleText)
        } else {
            titleTv.visibility = View.GONE
        }
        // A message resource id takes precedence over the plain string message.
        if (params.mMessageText != 0) {
            messageTv.setText(params.mMessageText)
        } else if (params.mMessage != null) {
            messageTv.text = params.mMessage
        } else {
            messageTv.visibility = View.GONE
        }

        // A button whose text id is 0 is hidden even if a listener was given.
        if(params.mPositiveButtonText != 0){
            positiveBtn.setText(params.mPositiveButtonText)
        }else{
            positiveBtn.visibility = View.GONE
        }

        if(params.mNegativeButtonText != 0){
            negativeBtn.setText(params.mNegativeButtonText)
        }else{
            negativeBtn.visibility = View.GONE
        }

        if (params.mCustomLayoutRes != 0) {
            // Inflated with attachToRoot false so its layout params come from customLayout, then
            // added explicitly.
            val view =
                LayoutInflater.from(context).inflate(params.mCustomLayoutRes, customLayout, false)
            customLayout.addView(view)
            customLayout.visibility = View.VISIBLE
        } else {
            customLayout.visibility = View.GONE
        }

        // This check runs after the layout check; without a custom view, a layout resource keeps
        // the container shown.
        if (params.mCustomView != null) {
            customLayout.addView(params.mCustomView)
            customLayout.visibility = View.VISIBLE
        } else if (params.mCustomLayoutRes == 0) {
            customLayout.visibility = View.GONE
        }

        // These run after Builder.create has applied its own cancel settings, so once onCreate
        // runs they replace the Builder's cancelable and cancelOnTouchOutside values.
        setCancelable(false)
        setCanceledOnTouchOutside(true)
    }

    class Builder(val context: Context) {
        /**
         * Params gets the builder's context here, which create() later reads with !!.
         */
        private val params = Params().apply {
            this.context = this@Builder.context
        }

        /**
         * The message and title setters take string resource ids only; Params.message, the custom
         * layout and the custom view have no setter in this Builder.
         */
        fun setMessage(@StringRes messageId: Int): Builder {
            params.messageRes = messageId
            return this
        }

        fun setTitle(@StringRes titleId: Int): Builder {
            params.titleText = titleId
            return this
        }

        fun setPositiveButton(@StringRes textId: Int, listener: OnClickListener?): Builder {
            params.positiveButtonText = textId
            params.positiveListener = listener
            return this
        }

        fun setNegativeButton(@StringRes textId: Int, listener: OnClickListener?): Builder {
            params.negativeButtonText = textId
            params.negativeListener = listener
            return this
        }

        fun create(): AlertDialog {
            return AlertDialog(params.context!!).apply {
                this.params = this@Builder.params.toAlertParams()
                setCanceledOnTouchOutside(this@Builder.params.cancelOnTouchOutside)
                setCancelable(this@Builder.params.cancelable)
                // Sets the window title through Dialog.setTitle; the title text view is filled
                // separately in onCreate from AlertParams.
                if (this@Builder.params.titleText != 0) setTitle(this@Builder.params.titleText)
                positiveListener = this@Builder.params.positiveListener
                negativeListener = this@Builder.params.negativeListener
            }
        }

        /**
         * Builds the dialog and shows it immediately, so onCreate runs with the params just set.
         */
        fun show(): AlertDialog {
            val dialog = create()
            dialog.show()
            return dialog
        }
    }
}
