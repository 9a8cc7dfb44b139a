package com.cymerio.component.seller

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 微客等级服务
 */
interface ISellerLevelService : IProvider {

}
