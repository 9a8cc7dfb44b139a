/*
 * Provider through which custom push payloads are delivered and observed, and through which
 * pending pushes are cleared.
 */
package com.cymerio.component.push

import com.alibaba.android.arouter.facade.template.IProvider
import io.reactivex.Observable

interface IPushService : IProvider {
    fun observeCustomMessages(): Observable<BodyCustom>
    fun onCustomReceived(custom: BodyCustom)
    fun clearPendingPushes()
}
