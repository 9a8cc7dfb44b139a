package com.cymerio.component.upgrade

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Checks whether a newer version of the app is available.
 */
interface IUpgradeService : IProvider {
    /**
     * Returns nothing, so the caller gets no result from this call.
     */
    fun checkUpgrade()
}
