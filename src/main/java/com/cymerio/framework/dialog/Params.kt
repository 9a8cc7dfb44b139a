/*
 * Mutable state filled by AlertDialog.Builder. toAlertParams copies only the content fields.
 * Builder.create reads the context, listeners and cancel flags directly.
 */
package com.cymerio.framework.dialog

import android.content.Context
import android.view.View
import androidx.annotation.StringRes

class Params {
    // 提示消息
    var message: String? = null
    @StringRes
    var messageRes: Int = 0
    // 确认按钮
    @StringRes
    var positiveButtonText = 0
    var positiveListener: OnClickListener? = null
    // 取消按钮
    @StringRes
    var negativeButtonText = 0
    var negativeListener: OnClickListener? = null
    // 标题
    @StringRes
    var titleText = 0
    // 上下文对象
    var context: Context? = null
    // 自定义区域
    var customLayoutRes = 0
    var customView: View? = null
    // 全局配置
    var cancelable = true
    var cancelOnTouchOutside = true

    /**
     * messageRes becomes mMessageText, which onCreate prefers over message.
     */
    fun toAlertParams() = AlertParams(
        mPositiveButtonText = positiveButtonText,
        mNegativeButtonText = negativeButtonText,
        mTitleText = titleText,
        mMessageText = messageRes,
        mMessage = message,
        mCustomLayoutRes = customLayoutRes,
        mCustomView = customView
    )
}
