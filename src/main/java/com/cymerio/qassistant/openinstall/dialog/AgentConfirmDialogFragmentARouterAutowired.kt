/*
 * Fills AgentConfirmDialogFragment.bindAgent from the fragment's arguments Bundle by reading the
 * Parcelable stored under "bindAgent". It runs when the fragment calls ARouter.inject(this).
 */
package com.cymerio.qassistant.openinstall.dialog

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.qassistant.openinstall.model.BindAgent

public class AgentConfirmDialogFragmentARouterAutowired : ISyringe {
  var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    var substitute = target as AgentConfirmDialogFragment
    // The fragment must have an arguments Bundle, or the !! throws. If the key is absent,
    // bindAgent is left null.
    substitute.bindAgent = substitute.getArguments()!!.getParcelable<BindAgent>("bindAgent")
  }
}
