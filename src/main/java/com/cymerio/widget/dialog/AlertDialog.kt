/*
 * Shows a fixed-layout dialog whose title, message, two buttons and custom area are filled from an
 * AlertParams. Builder collects settings in a Params, then create converts them with build, passes
 * the result to setParams and attaches the button listeners. onCreate runs when the dialog is
 * first shown, so params and listeners must be set before show. It binds the views, hides each
 * part whose value is 0 or null, and routes button clicks to the listeners before dismissing.
 */
package com.cymerio.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.widget.R

/**
 * 自定义标准弹框
 */
class AlertDialog : Dialog {

    /**
     * These views are bound in onCreate, so reading any of them before the dialog is first shown
     * throws because they are still uninitialized.
     */
    private lateinit var positiveBtn: TextView
    private lateinit var negativeBtn: TextView
    private lateinit var titleTv: TextView
    private lateinit var messageTv: TextView
    private lateinit var customLayout: ViewGroup
    /**
     * This is read only once, in onCreate, so replacing it after the dialog has been shown does
     * not change the views.
     */
    private var alertParams = AlertParams()
    private var positiveListener: OnClickListener? = null
    private var negativeListener: OnClickListener? = null

    internal constructor(context: Context) : super(context, R.style.CustomBgDialog)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_dialog)

        //设置宽高尺寸
        val attributes: WindowManager.LayoutParams? = window?.attributes
        attributes?.apply {
            // The width is 75% of the screen width, so 1080 px gives 810; the height follows the
            // content.
            width = (ScreenUtils.getScreenWidth() * 0.75).toInt()
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = attributes
        positiveBtn = findViewById(R.id.positive_btn)
        negativeBtn = findViewById(R.id.negative_btn)
        titleTv = findViewById(R.id.title_tv)
        messageTv = findViewById(R.id.message_tv)
        customLayout = findViewById(R.id.custom_layout)
        // 0 marks the positive button, 1 the negative one
        positiveBtn.setOnClickListener {
            positiveListener?.onClick(this, 0)
            dismiss()
        }
        negativeBtn.setOnClickListener {
            negativeListener?.onClick(this, 1)
            dismiss()
        }

        if (alertParams.mTitleText != 0) {
            titleTv.setText(alertParams.mTitleText)
        } else {
            titleTv.visibility = View.GONE
        }
        // A string resource id takes priority over a plain String when both are set; with neither,
        // the message view is hidden.
        if (alertParams.mMessageText != 0) {
            messageTv.setText(alertParams.mMessageText)
        } else if (alertParams.mMessage != null) {
            messageTv.text = alertParams.mMessage
        } else {
            messageTv.visibility = View.GONE
        }
        if (alertParams.mPositiveButtonText != 0) {
            positiveBtn.setText(alertParams.mPositiveButtonText)
        } else {
            positiveBtn.visibility = View.GONE
        }
        if (alertParams.mNegativeButtonText != 0) {
            negativeBtn.setText(alertParams.mNegativeButtonText)
        } else {
            negativeBtn.visibility = View.GONE
        }
        if (alertParams.mCustomLayoutRes != 0) {
            // Passing customLayout as parent gives the inflated root its layout params; with true
            // the view would already be attached and the addView below would fail.
            val customView = LayoutInflater.from(context).inflate(alertParams.mCustomLayoutRes, customLayout, false) //这里不能设置成ture
            customLayout.addView(customView)
            customLayout.visibility = View.VISIBLE
        } else {
            customLayout.visibility = View.GONE
        }
        // A layout resource and a view can both be added. For example, with resource 0 and a view
        // set, the block above first hides the area and this branch shows it again.
        if (alertParams.mCustomView != null) {
            customLayout.addView(alertParams.mCustomView)
            customLayout.visibility = View.VISIBLE
        } else if (alertParams.mCustomLayoutRes == 0) {
            customLayout.visibility = View.GONE
        }
        setCancelable(false)
        setCanceledOnTouchOutside(true)
    }

    fun setNegativeClickListener(listener: OnClickListener?) {
        negativeListener = listener
    }

    fun setPositiveClickListener(listener: OnClickListener?) {
        positiveListener = listener
    }

    fun setParams(alertParams: AlertParams) {
        this.alertParams = alertParams
    }

    class Builder(private val context: Context) {
        private val params: Params = Params()

        init {
            params.context = context
        }

        /**
         * The Int overloads take string resource ids, and 0 leaves that part hidden.
         */
        fun setMessage(messageText: Int): Builder {
            params.messageText = messageText
            return this
        }

        fun setTitle(titleText: Int): Builder {
            params.titleText = titleText
            return this
        }

        fun setMessage(message: String): Builder {
            params.message = message
            return this
        }

        fun setPositiveButton(positiveText: Int, onClickListener: OnClickListener?): Builder {
            params.positiveText = positiveText
            params.positiveListener = onClickListener
            return this
        }

        fun setNegativeButton(negativeText: Int, onCancelListener: OnClickListener? = null): Builder {
            params.negativeText = negativeText
            params.negativeListener = onCancelListener
            return this
        }

        /**
         * set custom view
         */
        fun setView(customView: View): Builder {
            params.customView = customView
            return this
        }

        fun create(): AlertDialog {
            // context is set in init, so it is never null here; each call builds a new dialog from
            // the same Params.
            val dialog = AlertDialog(params.context!!)
            dialog.setParams(params.build())

            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside)
            dialog.setCancelable(params.cancelable)

            // This also sets the window title through Dialog.setTitle, while the on-screen title
            // text comes from mTitleText in onCreate.
            if (params.titleText != 0) {
                dialog.setTitle(params.titleText)
            }
            dialog.setPositiveClickListener(params.positiveListener)
            dialog.setNegativeClickListener(params.negativeListener)
            return dialog
        }

        fun show(): AlertDialog {
            val dialog = create()
            dialog.show()
            return dialog
        }
    }
}
