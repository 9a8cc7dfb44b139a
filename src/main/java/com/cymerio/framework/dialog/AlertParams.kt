/*
 * Content that AlertDialog.onCreate reads; an id of 0 or a null value marks that part as absent
 * and hidden.
 */
package com.cymerio.framework.dialog

import android.view.View

data class AlertParams(
    var mPositiveButtonText: Int = 0,
    var mNegativeButtonText: Int = 0,
    var mTitleText: Int = 0,
    var mMessageText: Int = 0,
    var mMessage: String? = null,
    var mCustomLayoutRes: Int = 0,
    var mCustomView: View? = null
)
