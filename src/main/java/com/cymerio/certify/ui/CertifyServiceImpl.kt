/*
 * Router-registered ICertifyService that exposes certification state as a Boolean stream. Each
 * state from CertiryRepository maps through isPass. init must run before observeCertifyState,
 * because the repository is a lateinit created there; otherwise reading it throws
 * UninitializedPropertyAccessException.
 */
package com.cymerio.certify.ui

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.certify.ui.repository.CertiryRepository
import com.cymerio.component.certify.ICertifyService
import com.cymerio.framework.log.KLog
import io.reactivex.Observable

@Route(path = "/certify/service")
class CertifyServiceImpl : ICertifyService {
    private lateinit var repository: CertiryRepository
    override fun init(context: Context?) {
        KLog.instance.info(TAG, "init CertifyServiceImpl")
        repository = CertiryRepository()
    }

    override fun observeCertifyState(): Observable<Boolean> {
        return repository.getCertifyState()
            .map {
                it.isPass()
            }
    }

    companion object {
        private const val TAG = "CertifyServiceImpl"
    }
}
