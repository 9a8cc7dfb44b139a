package com.cymerio.framework.view

import android.widget.EditText
import android.widget.TextView

/**
 * Returns "" rather than null when the view has no text.
 */
fun TextView.getTextOrEmpty() = this.text?.toString() ?: ""

fun TextView.isTextEmpty() = this.text.isNullOrEmpty()

/**
 * Moves the cursor to the end of the new text; length is that of the argument, so it matches what
 * was set.
 */
fun EditText.setTextWithCursorAtEnd(charSequence: CharSequence) {
  setText(charSequence)
  setSelection(charSequence.length)
}
