/*
 * Hosts LoginPhoneFragment and hands it an action type and an optional WXAuthData read from the
 * launching Intent; the companion builds those Intents, and start leaves both values out.
 */
package com.cymerio.auth.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.achitecture.BaseActivity
import com.cymerio.auth.R
import com.cymerio.auth.service.WXAuthData
import com.cymerio.auth.ui.login.LoginPhoneFragment

@Route(path = "/login/bind")
class LoginActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.login_phone_activity
    override fun getDefaultBarFlags(): Int {
        return 192
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val actionType =
                intent.getIntExtra("action_type", 0)
            val bindInfo = intent.getParcelableExtra<WXAuthData>("wx_bind")
            supportFragmentManager.beginTransaction()
                .add(R.id.container, LoginPhoneFragment.newInstance(actionType, bindInfo))
                .commit()
        }
    }

    companion object {
        /**
         * Marks action type 1 and attaches the auth data, which may be null.
         */
        fun startWithWxBind(context: Context, data: WXAuthData?) {
            val args = Bundle()
            args.putInt("action_type", 1)
            args.putParcelable("wx_bind", data)
            context.startActivity(Intent(context, LoginActivity::class.java).apply {
                putExtras(args)
            })
        }

        /**
         * Sends no extras, so onCreate passes action type 0 and a null bind info.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
