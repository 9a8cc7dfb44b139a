/*
 * Registers an ARouter service at /authorize/service whose init does nothing.
 */
package com.cymerio.qassistant.ui.wxauth

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.component.wx.IAuthorizeWxService

@Route(path = "/authorize/service")
class AuthorizeWxServiceImpl : IAuthorizeWxService {
    override fun init(context: Context?) {
    }
}
