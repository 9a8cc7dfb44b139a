/*
 * Registers, under the router path "/address/service", an IAddressService implementation whose
 * init only writes a log line.
 */
package com.cymerio.address.service

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.component.address.IAddressService
import com.cymerio.framework.log.KLog

@Route(path = "/address/service")
class AddressServiceImpl : IAddressService {
    override fun init(context: Context?) {
        KLog.info("AddressServiceImpl", "init ")
    }
}
