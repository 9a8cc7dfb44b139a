/*
 * Shows a GoldGroupMembersFragment for the routed group id and name, reusing the conversation
 * layout and its R.id.fl_container.
 */
package com.cymerio.qassistant.ui.message

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.lang.empty
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.message.view.GoldGroupMembersFragment

@Route(path = "/group/members")
class GoldGroupMembersActivity : BaseActivity() {

    /**
     * These fields start as 0 and String.empty until inject sets them from the route.
     */
    @JvmField
    @Autowired(name = "group_id")
    var groupId: Long = 0L

    @JvmField
    @Autowired(name = "group_name")
    var groupName: String = String.empty

    override fun getDefaultBarFlags(): Int = 192


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent_conversation)
        // Route injection and the fragment are done only on a fresh start; on recreation the
        // FragmentManager brings back the fragment it saved.
        if (savedInstanceState == null) {
            ARouter.getInstance().inject(this)

            supportFragmentManager.beginTransaction().apply {
                replace(R.id.fl_container, GoldGroupMembersFragment.newInstance(groupId, groupName))
            }.commit()
        }

    }
}
