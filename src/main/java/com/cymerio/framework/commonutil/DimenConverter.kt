/*
 * Converts dp to pixels through the framework's Context.dp2Px extension, for callers that want a
 * static method.
 */
package com.cymerio.framework.commonutil

import android.content.Context
import com.cymerio.framework.context.dp2Px

object DimenConverter {

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = context.dp2Px(dp)
}
