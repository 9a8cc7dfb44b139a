/*
 * RxJava identity function that returns the given VisitorNumRes as is, for use in map.
 */
package com.cymerio.qassistant.ui.level.repository

import com.cymerio.qassistant.ui.level.model.VisitorNumRes
import io.reactivex.functions.Function

object VisitorNumMapper : Function<VisitorNumRes, VisitorNumRes> {
    override fun apply(visitor: VisitorNumRes): VisitorNumRes {
        return visitor
    }
}
