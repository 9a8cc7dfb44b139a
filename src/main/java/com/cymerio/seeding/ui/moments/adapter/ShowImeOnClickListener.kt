/*
 * Shared click listener that focuses the tapped view and asks ImeUtil to show the soft keyboard
 * for it.
 */
package com.cymerio.seeding.ui.moments.adapter

import android.view.View
import com.cymerio.framework.keyboard.ImeUtil

object ShowImeOnClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        view?.apply {
            requestFocus()
            ImeUtil.showSoftInput(context, this)
        }

    }
}
