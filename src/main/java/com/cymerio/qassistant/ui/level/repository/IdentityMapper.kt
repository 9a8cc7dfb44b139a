/*
 * RxJava identity function that returns the given BindAgent as is, for use in map.
 */
package com.cymerio.qassistant.ui.level.repository

import com.cymerio.qassistant.ui.level.model.BindAgent
import io.reactivex.functions.Function

object IdentityMapper : Function<BindAgent, BindAgent> {
    override fun apply(bindAgent: BindAgent): BindAgent {
        return bindAgent
    }
}
