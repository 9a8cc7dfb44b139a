/*
 * Holds mutable settings that the Builder fills in; build copies the text ids, message and custom
 * content into an AlertParams, while create passes the context, listeners and cancel flags to the
 * dialog directly.
 */
package com.cymerio.widget.dialog

import android.content.Context
import android.view.View

class Params {
    var context: Context? = null
    var positiveText: Int = 0
    var negativeText: Int = 0
    var titleText: Int = 0
    var messageText: Int = 0
    var message: String? = null
    var positiveListener: OnClickListener? = null
    var negativeListener: OnClickListener? = null
    var customLayoutRes: Int = 0
    var customView: View? = null
    var cancelable: Boolean = true
    var canceledOnTouchOutside: Boolean = true

    fun build(): AlertParams {
        return AlertParams(positiveText, negativeText, titleText, messageText, message, customLayoutRes, customView)
    }
}
