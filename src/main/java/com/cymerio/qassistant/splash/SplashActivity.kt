/*
 * Launcher entry screen that gates the app on privacy consent. When consent is stored, it waits
 * 100 ms, opens the main screen or the login route depending on login state, and finishes.
 * Otherwise it shows the privacy dialog, whose agree and cancel callbacks land in onAgree and
 * onCancel.
 */
package com.cymerio.qassistant.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.qassistant.R
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.pref.CommonPref
import com.cymerio.qassistant.MainActivity
import com.cymerio.qassistant.ui.about.dialog.OnClickPrivacyListener
import com.cymerio.qassistant.ui.about.dialog.PrivacyDialogFragment

private const val AGREE_APP = "agreeApp"

class SplashActivity : AppCompatActivity(), OnClickPrivacyListener {
    private var privacyDialog: PrivacyDialogFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this activity is not the task root, as on a relaunch into an already running task,
        // this copy closes without showing anything.
        if (!isTaskRoot) {
            finish()
            return
        }
        setContentView(R.layout.activity_splash)
        // Only the presence of the key is checked, so any stored value counts as consent.
        if (CommonPref.getInstance().contains(AGREE_APP)) {
            Handler().postDelayed({
                launchNextScreen()
                finish()
            }, 100)

        } else {
            privacyDialog = PrivacyDialogFragment.newInstance()
            privacyDialog?.show(supportFragmentManager, "privacy")
            createShortcut()    // 创建桌面快捷方式
        }
    }

    private fun launchNextScreen() {
        val isLoggedIn = LoginUtil.isLoggedIn
        if (isLoggedIn) {
            startActivity(Intent(this, MainActivity::class.java))
        } else if (!isLoggedIn) {
            ARouter.getInstance().build("/login/login").navigation()
        }
    }

    override fun onAgree() {
        privacyDialog?.dismissAllowingStateLoss()
        // Storing the key here is what lets later launches skip the dialog.
        CommonPref.getInstance().setBoolean(AGREE_APP, true)
        Handler().postDelayed({
            launchNextScreen()
            finish()
        }, 100)
    }

    override fun onCancel() {
        // Nothing is stored, so the dialog appears again on the next launch.
        finish()
    }

    // 创建桌面快捷方式
    fun createShortcut() {
        // Legacy launcher broadcast; only launchers that handle this action add the shortcut.
        val intent = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
        intent.putExtra("duplicate", false)// 是否可以重复创建
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name))  // 快捷方式名称
        intent.putExtra(
            Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
            Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher)    // 快捷方式图标
        )
        sendBroadcast(intent)
    }
}
