/*
 * Copies the agent_name and consult_wx extras from the target activity's launch intent into its
 * mAgentName and mConsultWx fields when ARouter injection runs.
 */
package com.cymerio.qassistant.ui.level

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Autowired generated code.Do not modify!
 */
class `WelcomeJoinActivity$$ARouter$$Autowired`: ISyringe {
    /**
     * ARouter service
     */
    var serializationService : SerializationService? = null 
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Any target other than WelcomeJoinActivity fails here with ClassCastException.
        val substitute = target as WelcomeJoinActivity
        substitute.mAgentName  = substitute.intent.getStringExtra("agent_name")
        substitute.mConsultWx  = substitute.intent.getStringExtra("consult_wx")
    }
}
