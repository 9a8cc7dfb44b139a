/*
 * Hosts the address list fragment at the "/address/list" route. When launched with the boolean
 * extra "key_select" set, it hands the fragment a listener that returns the chosen address as
 * "key_data" with RESULT_OK and then finishes; the "key_use" extra is passed on as the address to
 * mark as preselected. Without that extra the fragment only manages addresses. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy, so a logout event received in
 * between sends the user to login.
 */
package com.cymerio.address.ui.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle


import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.address.R
import com.cymerio.component.address.model.UserAddress
import com.cymerio.component.auth.event.LogoutEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/address/list")
class AddressListActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.address_list_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the earlier one and adding again would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = if (intent != null && intent.getBooleanExtra("key_select", false)) {
                AddressListFragment.newInstance(object : OnUseAddressListener {
                    override fun onUseAddress(address: UserAddress) {
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("key_data", address)
                        })
                        finish()
                    }
                }, intent.getParcelableExtra("key_use"))
            } else AddressListFragment.newInstance()
            supportFragmentManager.beginTransaction().add(R.id.container, fragment).commit()
        }
        EventBus.getDefault().register(this)
    }

    /**
     * Runs on the main thread, opens the "/login/login" route and closes this screen so the
     * address list is not left behind the login page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        ARouter.getInstance().build("/login/login")
            .navigation(this)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    companion object
}
