/*
 * Shared RxJava error handler for goods sharing: it shows the share_error message for the failure,
 * then logs the throwable under the ShareGoodsViewModel tag.
 */
package com.cymerio.seeding.ui.share

import com.cymerio.framework.log.KLog
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import io.reactivex.functions.Consumer

internal object ShareGoodsErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        it.showErrorMsg(R.string.share_error)
        KLog.error("ShareGoodsViewModel", "shareGoods ", it)
    }
}
