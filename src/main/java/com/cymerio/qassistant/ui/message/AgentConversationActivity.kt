/*
 * Shows an AgentConversationFragment for the routed agent id in R.id.fl_container, and on close
 * either opens the main screen or sets RESULT_OK.
 */
package com.cymerio.qassistant.ui.message

import android.app.Activity
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.achitecture.BaseApplication
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.message.view.AgentConversationFragment

@Route(path = "/agent/conversation")
class AgentConversationActivity : BaseActivity() {

    @JvmField
    @Autowired(name = "agent_id")
    var agentId: Long? = 0L

    override fun getDefaultBarFlags(): Int = 192

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent_conversation)

        // Only a fresh start injects the route arguments and adds the fragment; after recreation
        // the FragmentManager restores its saved fragment, and replacing it would build a new
        // instance.
        if (savedInstanceState == null) {
            ARouter.getInstance().inject(this)

            supportFragmentManager.beginTransaction().apply {
                replace(R.id.fl_container, AgentConversationFragment.newInstance(agentId
                        ?: 0L))
            }.commit()
        }
    }

    override fun finish() {
        //不在一级页面的情况下返回首页
        val baseApp = application as BaseApplication
        // When no other created activity is left, finishing would leave nothing on screen, so the
        // main route opens on tab 1.
        if (baseApp.getCreatedActivityCount() <= 1) { //证明只有自己这一个activity，其他activity都销毁了
            ARouter.getInstance()
                    .build("/app/main")
                    .withInt("key_tab", 1)
                    .navigation(this)
        } else {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }
}
