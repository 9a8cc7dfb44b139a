/*
 * RxJava function that turns a StringResult into its isSuccess flag, so callers receive a Boolean.
 */
package com.cymerio.qassistant.ui.level.repository

import com.cymerio.qassistant.ui.level.model.StringResult
import io.reactivex.functions.Function

object SuccessMapper : Function<StringResult, Boolean> {
    override fun apply(stringResult: StringResult): Boolean {
        return stringResult.isSuccess
    }
}
