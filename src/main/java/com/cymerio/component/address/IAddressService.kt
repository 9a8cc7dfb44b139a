/*
 * ARouter provider type for the address component.
 */
package com.cymerio.component.address

import com.alibaba.android.arouter.facade.template.IProvider

interface IAddressService : IProvider
