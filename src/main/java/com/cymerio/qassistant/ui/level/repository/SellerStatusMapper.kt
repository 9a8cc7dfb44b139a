/*
 * RxJava identity function that returns the V2SellerStatus it is given, unchanged.
 */
package com.cymerio.qassistant.ui.level.repository

import com.cymerio.qassistant.ui.level.model.V2SellerStatus
import io.reactivex.functions.Function

object SellerStatusMapper : Function<V2SellerStatus, V2SellerStatus> {
    override fun apply(t: V2SellerStatus): V2SellerStatus {
        return t
    }
}
