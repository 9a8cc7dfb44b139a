/*
 * Shows the user's certification status and account summary and routes to follow-up screens.
 * initViewModel observes three CertifyViewModel LiveData. certifyState sets the status text, icon
 * and real name. userInfo fills the avatar and phone line. certifyResult closes the screen with
 * RESULT_OK after a successful certification. Tapping the certify row opens the action screen
 * unless the state already passes. Coming back from it with RESULT_OK refreshes the state, and
 * coming back from phone binding reloads the phone text from IUserService. Loading starts only for
 * a logged-in user; otherwise the screen toasts and closes.
 */
package com.cymerio.certify.ui

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cymerio.achitecture.BaseActivity
import com.cymerio.certify.R
import com.cymerio.certify.ui.viewmodel.CertifyViewModel
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.user.IUserService
import com.cymerio.component.user.UserDataInfo
import com.cymerio.framework.lang.maskPrivateTxt
import com.cymerio.framework.log.KLog
import com.cymerio.widget.toast.toast
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 用户实名进入的页面
 */
@Route(path = "/certify/status")
class CertifyStatusActivity : BaseActivity() {

    private lateinit var mViewModel: CertifyViewModel
    private val disposables = CompositeDisposable()

    private fun initView() {
        findViewById<RelativeLayout>(R.id.certifyLayout).setOnClickListener {
            // The value is null until the first fetch arrives, so a tap before loading finishes
            // also opens the action screen.
            val certifyState = mViewModel.certifyState.value
            if (certifyState?.isPass() == true) {
                toast(this, R.string.certify_already_pass)
            } else {//未实名认证
                // The request code lets onActivityResult tell this result apart and refresh the
                // state.
                ARouter.getInstance().build("/certify/action").navigation(this, REQUEST_CODE_CERTIFY_ACTION)
            }
        }
    }

    private fun showUserInfo(userInfo: UserDataInfo) {
        Glide.with(this).load(userInfo.avatarUrl)
            .placeholder(R.drawable.default_user_icon)
            .into(findViewById<CircleImageView>(R.id.userIconImg))
        // The click listener is set only in this branch, so only a user without a phone gets a
        // route to the bind screen from this row; action_type 1 is passed to that screen.
        if (userInfo.phone.isEmpty()) {//未绑定手机
            findViewById<TextView>(R.id.phoneTv).setText(R.string.go_bind_phone)
            findViewById<RelativeLayout>(R.id.userLayout).setOnClickListener {
                ARouter.getInstance().build("/login/bind")
                    .withInt("action_type", 1)
                    .navigation(this, REQUEST_CODE_BIND_ACTIVITY)
            }
        } else {//已绑定手机
            findViewById<TextView>(R.id.phoneTv).text = userInfo.phone.maskPrivateTxt(3, 6)
        }
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(CertifyViewModel::class.java)
        mViewModel.certifyState.observe(this, Observer {
            // A null state is only logged, and the status views keep whatever they showed before.
            if (it != null) {
                if (it.isPass()) {
                    findViewById<TextView>(R.id.statusTv).setText(R.string.certify_pass)
                    findViewById<TextView>(R.id.statusTv).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        R.drawable.pic_certified,
                        0,
                        0
                    )
                } else {
                    findViewById<TextView>(R.id.statusTv).setText(R.string.certify_no_pass)
                    findViewById<TextView>(R.id.statusTv).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        R.drawable.pic_uncertified,
                        0,
                        0
                    )
                }
                val view = findViewById<TextView>(R.id.nameTv)
                // The real name is shown whether or not the state passes.
                view.text = it.realName
            } else {
                KLog.warn(TAG, "certifyState failed")
            }
        })

        mViewModel.userInfo.observe(this, Observer {
            // A null user info is ignored, so the placeholder avatar and layout text stay.
            if (it != null) {
                showUserInfo(it)
            }
        })
        mViewModel.certifyResult.observe(this, Observer {
            // A non-null failed result shows nothing here; only success and null are handled.
            if (it != null) {
                if (it.isSuccess) {//实名认证成功
                    toast(this, R.string.certify_pass_success)
                    setResult(RESULT_OK)
                    finish()
                }
            } else {
                toast(this, R.string.server_data_error)
            }
        })

        if (LoginUtil.isLoggedIn()) {
            // The state is fetched only for a logged-in user, so the observers above never fire
            // for a guest.
            mViewModel.fetchCertifyState()
        } else {//未登录
            runOnUiThread {
                toast(this, R.string.retry_after_login)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and unknown request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CERTIFY_ACTION) {//实名认证回来
                mViewModel.refreshCertifyState()
            } else if (requestCode == REQUEST_CODE_BIND_ACTIVITY) {//绑定手机回来
                // After binding, the fresh user info updates the phone line; this subscription is
                // added to disposables, so it ends with the activity.
                disposables.add(ARouter.getInstance()
                    .navigation(IUserService::class.java)
                    .listenUserInfo(true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        KLog.info(TAG, "getUserInfo $it")
                        findViewById<TextView>(R.id.phoneTv).text = it.phone
                    }, {
                        KLog.error(TAG, "getUserInfo", it)
                    }))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes the user-info subscription started after phone binding.
        disposables.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_certify_status
    }

    override fun getPageFlags(): Int {
        return 192
    }

    companion object {
        private const val TAG = "CertifyStatusActivity"

        /**
         * Request codes that route results in onActivityResult: 1 for the certify action screen, 2
         * for phone binding.
         */
        private const val REQUEST_CODE_CERTIFY_ACTION = 1

        private const val REQUEST_CODE_BIND_ACTIVITY = 2
    }
}
