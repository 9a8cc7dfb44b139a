package com.cymerio.widget.dialog

import android.view.View

/**
 * description  弹窗参数
 */
data class AlertParams(
        var mPositiveButtonText: Int = 0,
        var mNegativeButtonText: Int = 0,
        var mTitleText: Int = 0,
        var mMessageText: Int = 0,
        var mMessage: String? = null,
        var mCustomLayoutRes: Int = 0,
        var mCustomView: View? = null
)
