/*
 * Hosts LoginPlatformFragment and replaces plain back handling with a double press. A first back
 * shows a tip, and a second press within two seconds sends the user to the home screen instead of
 * closing the activity.
 */
package com.cymerio.auth.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.achitecture.BaseActivity
import com.cymerio.auth.R
import com.cymerio.auth.ui.platform.LoginPlatformFragment
import com.cymerio.widget.toast.toast

@Route(path = "/login/login")
class LoginPlatformActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.login_platform_activity

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped on recreation so the restored fragment isn't added twice.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, LoginPlatformFragment.newInstance())
                .commit()
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginPlatformActivity::class.java))
        }
    }

    /**
     * Starts at 0, so the very first press always falls outside the two-second window.
     */
    private var lastBackPressTime = 0L

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Example: presses at 10,000 and 11,500 ms differ by 1,500, so the second one goes
            // home. A gap of exactly 2,000 shows the tip again, because the test is strictly
            // greater. The time is updated on every press, and returning true consumes the key.
            if (System.currentTimeMillis() - lastBackPressTime > 2_000) {
                toast(this, R.string.back_3_home_tip)
            } else {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            lastBackPressTime = System.currentTimeMillis()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
