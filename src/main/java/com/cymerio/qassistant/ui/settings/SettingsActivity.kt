/*
 * Builds the settings screen: each row opens another routed screen, and the feedback row also
 * offers a way to upload the local logs. When the screen is set up it starts two background
 * requests. One decides whether the seeding row is shown, and the other fills in the avatar and
 * the phone number. Every Rx subscription goes into one CompositeDisposable, which is cleared in
 * onDestroy. The screen listens on EventBus, reloading the user info on login and closing itself
 * on logout.
 */
package com.cymerio.qassistant.ui.settings

import android.Manifest
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.auth.event.LoginSuccessEvent
import com.cymerio.component.auth.event.LogoutEvent
import com.cymerio.component.log.ILogService
import com.cymerio.component.seeding.ISeedingService
import com.cymerio.component.user.IUserService
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.maskPrivateTxt
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.R
import com.cymerio.qassistant.upload.FileUploader
import com.cymerio.url.AppUrlCenter
import com.cymerio.widget.dialog.AlertDialog
import com.cymerio.widget.toast.toast
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers the screen under this ARouter path, so other modules open it by path rather than by
 * class.
 */
@Route(path = "/settings/settings")
class SettingsActivity : BaseActivity() {

    /**
     * Collects every subscription started here, including the extra ones added by each login
     * event, so that onDestroy can dispose them all at once.
     */
    private val disposables = CompositeDisposable()
    /**
     * These three views are assigned only in findViews, and loadUserInfo writes to userImg and
     * phoneTv, so findViews must have run before any user info arrives.
     */
    private lateinit var loginEntryView: View
    private lateinit var userImg: ImageView
    private lateinit var phoneTv: TextView

    /**
     * Fetches the seeding task on the io scheduler and shows the seeding row only when the
     * response reports success. On an error the row's visibility is left unchanged and the error
     * is only logged.
     */
    private fun isSeedingman() {
        val dis = ARouter.getInstance()
            .navigation(ISeedingService::class.java)
            .fetchSeedingTask()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccess()) {
                    findViewById<RelativeLayout>(R.id.seedingLayout).visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.seedingLayout).visibility = View.GONE
                }
            }, {
                KLog.e("SettingsActivity", "seedingMan", it)
            })
        disposables.add(dis)
    }

    private fun loadUserInfo() {
        // If no user service is registered, the safe call makes run evaluate to null and nothing
        // is subscribed, which is why the result is null-checked below.
        val dis = ARouter.getInstance().navigation(IUserService::class.java)?.run {
            listenUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (null != it) {
                        Glide.with(this@SettingsActivity)
                            .load(it.avatarUrl)
                            .placeholder(R.drawable.default_avatar)
                            .into(userImg)
                        // The phone number is passed through maskPrivateTxt with start 3 and end 6
                        // before it is shown.
                        phoneTv.text = it.phone.maskPrivateTxt(start = 3, end = 6)
                    }
                }, {
                    KLog.e("SettingsActivity", "initView ", it)
                })
        }
        if (dis != null) {
            disposables.add(dis)
        }
    }

    /**
     * The progress dialog is shown before the permission request. Every path ends in one of the
     * two subscribe callbacks, and both of them dismiss it. A denied permission, a missing log
     * service, an empty export or a failed upload each throws inside flatMap, which sends the
     * error to the error callback.
     */
    private fun uploadLog() {
        showProgressDialog()
        val dis = RxPermissions(this)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .flatMap {
                if (it) {
                    ARouter.getInstance().navigation(ILogService::class.java)?.exportLogs()
                        ?: throw RuntimeException("为实现日志服务组件")
                } else {
                    throw RuntimeException("请先授权")
                }
            }
            .flatMap {
                // A zero-length export is rejected here, so an empty file is never uploaded.
                if (it.length() == 0L) {
                    throw RuntimeException("暂无日志")
                }
                FileUploader.upload(it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.i("SettingsActivity", "uploadLog $it")
                dismissProgressDialog()
                // On success, the URL returned by the uploader is copied to the clipboard and
                // shown in a dialog.
                copyAndShow(it.url)
            }, {
                KLog.e("SettingsActivity", "uploadLog ", it)
                dismissProgressDialog()
                // An exception with no message produces an empty toast.
                toast(it.message ?: "")
            })
        disposables.add(dis)
    }

    private fun copyAndShow(url: String) {
        ClipboardManagerUtil.copyToClipboard(this, url)
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.tips)
            .setMessage("$url \n\n 已复制到剪贴板")
        dialog.show()
    }

    private fun initView() {
        findViewById<RelativeLayout>(R.id.userLayout).setOnClickListener {
            ARouter.getInstance().build("/account/info").navigation(it.context)
        }

        // 收货地址
        findViewById<RelativeLayout>(R.id.addressLayout).setOnClickListener {
            ARouter.getInstance().build("/address/list").navigation(it.context)
        }

        //实名认证
        findViewById<RelativeLayout>(R.id.safeLayout).setOnClickListener {
            ARouter.getInstance().build("/certify/status").navigation(it.context)
        }

        //成为卖家
        findViewById<RelativeLayout>(R.id.sellerLayout).setOnClickListener {
            ARouter.getInstance()
                .build("/web/jsbridge")
                .withString(
                    "url",
                    AppUrlCenter.getInvitationUrl(LoginUtil.getToken())
                )
                .navigation(it.context)
        }

        // 成为供货商
        findViewById<RelativeLayout>(R.id.supplierLayout).setOnClickListener {
        }

        // 反馈问题
        findViewById<RelativeLayout>(R.id.feedbackLayout).setOnClickListener {
            val view = LayoutInflater.from(it.context).inflate(R.layout.layout_feedback, null)
            val textView = view.findViewById<TextView>(R.id.feedbackMsg)
            textView.text = Html.fromHtml(getString(R.string.qian_xuan_service))

            // The run block evaluates to whatever show() returns. That value is kept so the
            // upload-log link below can close the dialog.
            val dialog = AlertDialog.Builder(it.context).run {
                setView(view)
                setTitle(R.string.hint)
                setNegativeButton(R.string.cancel)
                setPositiveButton(R.string.copy) { _, _ ->
                    ClipboardManagerUtil.copyToClipboard(this@SettingsActivity, "千选商城")
                    this@SettingsActivity.toast(R.string.copy_success)
                }
                show()
            }
            // Tapping this link starts the log upload and closes the feedback dialog, leaving the
            // upload's own progress dialog on screen.
            view.findViewById<TextView>(R.id.upload_log).run {
                text = Html.fromHtml(getString(R.string.copy_upload_log))
                setOnClickListener {
                    uploadLog()
                    dialog.dismiss()
                }
            }
        }

        // 关于我们
        findViewById<RelativeLayout>(R.id.aboutLayout).setOnClickListener {
            ARouter.getInstance().build("/about/about").navigation(it.context)
        }

        //环境切换
        findViewById<RelativeLayout>(R.id.envLayout).apply {
            // The environment row is visible only when RuntimeInfo.debug is true, but its click
            // listener is attached either way.
            visibility = if (RuntimeInfo.debug) View.VISIBLE else View.GONE
        }.setOnClickListener {
            EnvSettingsActivity.start(it.context)
        }

        // 我的种子任务
        findViewById<RelativeLayout>(R.id.seedingLayout).setOnClickListener {
            ARouter.getInstance().build("/seeding/create").navigation()
        }

        // Both requests are started only after every click listener has been set, and their
        // subscriptions are tracked in disposables.
        isSeedingman()
        loadUserInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        // The screen registers on EventBus only after initView, so onLogin and onLogout are
        // delivered on the main thread from this point on.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes every pending request, so no callback touches the views of a destroyed
        // activity.
        disposables.clear()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: LoginSuccessEvent) {
        // Each login event subscribes again and adds one more disposable to the set. All of them
        // stay there until onDestroy.
        loadUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        finish()
    }

    override fun findViews() {
        super.findViews()
        loginEntryView = findViewById<View>(R.id.loginEntry).apply {
            // Login state is read once, in findViews, so the exit row's visibility is not updated
            // by later login or logout events.
            visibility = if (LoginUtil.isLoggedIn()) View.VISIBLE else View.GONE
            setOnClickListener {
                val dialog = AlertDialog.Builder(it.context)
                    .setMessage(R.string.exit_hint)
                    .setTitle(R.string.exit_action)
                    .setNegativeButton(R.string.cancel)
                    .setPositiveButton(R.string.determine) { _, _ ->
                        LoginUtil.logout()
                        // The positive button logs out first and then opens the login screen.
                        ARouter.getInstance().build("/login/login").navigation()
                    }
                dialog.show()
            }
        }

        userImg = findViewById(R.id.userIconImg)
        phoneTv = findViewById(R.id.phoneTv)
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }
}
