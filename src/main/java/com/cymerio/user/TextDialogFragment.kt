/*
 * Shows an input dialog that edits one string and hands it to an OnGetTextListener when saved.
 * onCreate sizes the window and wires the save, close and clear buttons. It then sets up the
 * EditText and counter, and every text change goes through updateCount, which enables save only
 * while the length lies inside txtLenRange. onStart focuses the field and raises the keyboard
 * after a delay, and dismiss and onStop hide it again. The lateinit views are filled in onCreate,
 * so none of them may be touched before it runs.
 */
package com.cymerio.user

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.lang.empty
import com.cymerio.framework.view.setTextWithCursorAtEnd

class TextDialogFragment(
    context: Context,
    private val txtLenRange: IntRange,
    private val defaultVal: String,
    private val title: String,
    private val hintTxt: String,
    private val listener: OnGetTextListener
) : Dialog(context, R.style.UserCustomInputDialog) {

    private lateinit var mSignatureEt: EditText
    private lateinit var mCountTv: TextView
    private lateinit var mSaveBtn: View
    private lateinit var mClearBtn: View

    /**
     * Hides the keyboard for the field before the dialog closes; both the save and close buttons
     * end up here.
     */
    override fun dismiss() {
        ImeUtil.hideKeyboard(context, mSignatureEt)
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_edittext_dialog)
        // The width is 90% of the screen, e.g. 972 px on a 1080 px wide screen, and the height
        // follows the content.
        window?.attributes?.let { attr ->
            attr.width = (ScreenUtils.getScreenWidth() * 0.9).toInt()
            attr.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        // Writing the attributes back is what makes the window apply the edited size; changing the
        // object in place is not pushed to the window.
        window?.attributes = window?.attributes
        findViewById<TextView>(R.id.title_tv).text = title

        // Save and clear are assigned before the EditText because updateCount touches both, and
        // updateCount first runs at the end of onCreate.
        mSaveBtn = findViewById<View>(R.id.save_btn).apply {
            setOnClickListener {
                ImeUtil.hideKeyboard(it.context, mSignatureEt)
                // The listener gets the raw text with no check here; the button can only be
                // pressed while updateCount keeps it enabled.
                listener.onTextReceived(mSignatureEt.text.toString())
                dismiss()
            }
        }
        findViewById<View>(R.id.close_btn).setOnClickListener {
            dismiss()
        }
        mClearBtn = findViewById<View>(R.id.clear_btn).apply {
            setOnClickListener { mSignatureEt.setText(String.empty()) }
        }
        mSignatureEt = findViewById<EditText>(R.id.signature_et).apply {
            hint = hintTxt
            // long texts get a multi-line input, short ones a single line
            if (txtLenRange.last > 20) {
                setLines(3)
                maxLines = 3
            } else {
                setLines(1)
                maxLines = 1
                setSingleLine()
            }
            // The default text goes in before the watcher is attached, so updateCount doesn't run
            // while mCountTv is still unset; the explicit call when mCountTv is created covers the
            // initial count.
            setTextWithCursorAtEnd(defaultVal)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    updateCount(mCountTv, s?.length ?: 0)
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

            })
        }
        mCountTv = findViewById<TextView>(R.id.count_tv).apply {
            updateCount(this, mSignatureEt.text.length)
        }
        // Back presses and outside taps don't close the dialog, so only the close and save buttons
        // do.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

    }

    override fun onStart() {
        super.onStart()
        mSignatureEt.run {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            // The keyboard is requested 500 ms after the focus request, posted on the EditText's
            // handler.
            postDelayed({
                (this@TextDialogFragment.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                    mSignatureEt,
                    0
                )
            }, 500)
        }
    }

    override fun onStop() {
        ImeUtil.hideKeyboard(context, mSignatureEt)
        super.onStop()

    }

    /**
     * Fills the counter from the string resource with count and the range's upper bound, and
     * colours as many leading characters as count has digits. E.g. with range 1..30, count 0 is
     * out of range, so save is disabled and the one-character "0" is red; count 12 enables save
     * and colours two characters dark grey.
     */
    @Suppress("SameParameterValue")
    private fun updateCount(tv: TextView, count: Int) {
        val text = context.getString(R.string.text_left_count, count, txtLenRange.last)
        val spannable = SpannableString(text)
        if (txtLenRange.contains(count)) {
            mSaveBtn.isEnabled = true
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#333333")),
                0,
                count.toString().length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            mSaveBtn.isEnabled = false
            spannable.setSpan(
                ForegroundColorSpan(Color.RED),
                0,
                count.toString().length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        tv.text = spannable
        // The clear button shows only for a single-line field that holds text.
        mClearBtn.visibility = if (mSignatureEt.maxLines == 1 && count > 0) View.VISIBLE else View.GONE
    }

    companion object {
        fun create(
            context: Context,
            txtLenRange: IntRange,
            defaultVal: String,
            title: String,
            hint: String,
            listener: OnGetTextListener
        ): TextDialogFragment {
            return TextDialogFragment(context, txtLenRange, defaultVal, title, hint, listener)
        }
    }
}
