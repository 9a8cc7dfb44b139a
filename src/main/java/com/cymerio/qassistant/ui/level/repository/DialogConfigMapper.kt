/*
 * RxJava identity function that hands the same ConfigAppPopup instance back unchanged.
 */
package com.cymerio.qassistant.ui.level.repository

import com.cymerio.qassistant.ui.level.model.ConfigAppPopup
import io.reactivex.functions.Function

object DialogConfigMapper : Function<ConfigAppPopup, ConfigAppPopup> {
    override fun apply(t: ConfigAppPopup): ConfigAppPopup {
        return t
    }
}
