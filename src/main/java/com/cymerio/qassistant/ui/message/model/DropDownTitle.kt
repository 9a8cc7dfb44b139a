@file:JvmName("DropDownTitleKt")

package com.cymerio.qassistant.ui.message.model

import android.widget.TextView

/** Shows a page title that opens a dropdown menu, with an arrow pointing up while it is open. */
fun TextView.setDropDownTitle(title: String, expanded: Boolean) {
    text = if (expanded) "$title ▲" else "$title ▼"
}

/**
 * The extension and this function compile to the same static Java signature, so this one needs its
 * own JVM name.
 */
@JvmName("setDropDownTitleOf")
fun setDropDownTitle(textView: TextView, title: String, expanded: Boolean) = textView.setDropDownTitle(title, expanded)
