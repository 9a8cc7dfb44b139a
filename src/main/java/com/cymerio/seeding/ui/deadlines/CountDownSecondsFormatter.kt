/*
 * Renders only the seconds part of a countdown as two digits; for example, 125 seconds gives "05".
 */
package com.cymerio.seeding.ui.deadlines

import com.cymerio.ui.widget.CountDownText

object CountDownSecondsFormatter : CountDownText.CountUiListener {
    override fun formatCountText(seconds: Long): CharSequence {
        return (seconds % 60).let { if (it >= 10) "$it" else "0$it" }
    }
}
