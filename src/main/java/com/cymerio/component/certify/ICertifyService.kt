/*
 * Exposes a certification state as an Observable of Boolean through an ARouter provider.
 */
package com.cymerio.component.certify

import com.alibaba.android.arouter.facade.template.IProvider
import io.reactivex.Observable

interface ICertifyService : IProvider {
    fun observeCertifyState(): Observable<Boolean>
}
