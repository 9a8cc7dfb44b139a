package com.cymerio.framework.view

import android.widget.EditText
import android.widget.TextView

/**
 * Returns "" rather than null when the view has no text.
 */
fun TextView.getTextOrEmpty() = this.text?.toString() ?: ""

fun TextView.isTextEmpty() = this.text.isNullOrEmpty()

/**
 * Moves the cursor to the end of the new text; length is taken from the text the view now holds,
 * which input filters may have shortened.
 */
fun EditText.setTextWithCursorAtEnd(charSequence: CharSequence) {
  setText(charSequence)
  setSelection(text.length)
}
