/*
 * Marker ARouter provider interface with no members of its own.
 */
package com.cymerio.component.wx

import com.alibaba.android.arouter.facade.template.IProvider

interface IAuthorizeWxService : IProvider
