/*
 * Hosts GoldGroupMessageFragment for one group, reached through the "/group/messages" route. On a
 * fresh start, onCreate has ARouter fill groupName and groupId, then puts the fragment into
 * R.id.content. After recreation, the restored fragment is kept and nothing is injected again.
 * Finishing as the last created activity opens the main screen on tab 1.
 */
package com.cymerio.qassistant.ui.message

import android.app.Activity
import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.achitecture.BaseApplication
import com.cymerio.framework.lang.empty
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.message.view.GoldGroupMessageFragment

@Route(path = "/group/messages")
class GoldGroupMessageActivity : BaseActivity() {

    @Autowired(name = "group_name")
    @JvmField var groupName: String? = String.empty()

    @Autowired(name = "group_id")
    @JvmField var groupId: Long? = 0L

    override fun finish() {
        (application as BaseApplication).getCreatedActivityCount().run {
            // A count of 1 or less means no other activity of the app remains, so the main screen
            // is opened before this one closes; otherwise the caller just receives RESULT_OK.
            if (this <= 1) {
                ARouter.getInstance()
                        .build("/app/main")
                        .withInt("key_tab", 1)
                        .navigation(this@GoldGroupMessageActivity)
            } else {
                setResult(Activity.RESULT_OK)
            }
        }
        super.finish()
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        // Runs only when savedInstanceState is null, so a recreated activity does not add a second
        // fragment on top of the restored one.
        savedInstanceState ?: supportFragmentManager.beginTransaction().run {
            ARouter.getInstance().inject(this@GoldGroupMessageActivity)
            val groupName = groupName ?: ""
            val groupId = groupId ?: 0L
            replace(R.id.content, GoldGroupMessageFragment.newInstance(groupId, groupName))
            commit()
        }
    }

    companion object {

    }

}
