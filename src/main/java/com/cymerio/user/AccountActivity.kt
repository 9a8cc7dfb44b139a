/*
 * Shows the account screen by placing AccountFragment into the container. While alive, it listens
 * on the default EventBus for a LogoutEvent, which opens the login route and closes this screen.
 * Results for request code 1 are passed on to the hosted fragment.
 */
package com.cymerio.user

import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.auth.event.LogoutEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/account/info")
class AccountActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_account
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on first creation, because after recreation the fragment manager restores
        // the existing fragment and adding it again would stack a duplicate.
        if (null == savedInstanceState) {
            supportFragmentManager.beginTransaction().run {
                replace(R.id.container, AccountFragment.newInstance())
                commit()
            }
        }
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so a destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this)
    }

    /**
     * The bind screen is started from this activity with request code 1, so its result is handed
     * on to the account fragment, which reloads the profile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            supportFragmentManager.findFragmentById(R.id.container)?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * MAIN delivers the event on the UI thread, so navigation and finish run there even when the
     * event is posted elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        ARouter.getInstance().build("/login/login").navigation(this)
        finish()
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }
}
