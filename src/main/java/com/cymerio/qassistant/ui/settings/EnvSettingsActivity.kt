/*
 * Builds a debug settings screen whose radio groups, buttons and text fields read and write
 * persisted switches in EnvSetting and CommonPref, and launch routes, crash tests, log uploads and
 * share dialogs. onCreate attaches each group's listener before checking the button that matches
 * the stored value, so that first check also runs the listener. Network calls for seeding and log
 * upload run on the io scheduler and return to the main thread. Their subscriptions go into one
 * CompositeDisposable, which is cleared in onDestroy.
 */
package com.cymerio.qassistant.ui.settings

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.auth.ILoginService
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.log.ILogService
import com.cymerio.component.seeding.ISeedingService
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.CommonPref
import com.cymerio.howugo.share.ShareGoodsDialog
import com.cymerio.http.EnvSetting
import com.cymerio.qassistant.R
import com.cymerio.qassistant.error.showErrorMsg
import com.cymerio.qassistant.share.ShareMultipleImage
import com.cymerio.qassistant.upload.FileUploader
import com.cymerio.widget.dialog.AlertDialog
import com.cymerio.widget.toast.toast
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_env_setting.*

@Route(path = "/main/envSetting")
class EnvSettingsActivity : BaseActivity() {

    // Holds the seeding and log upload subscriptions so onDestroy can cancel any still running
    // when the screen closes.
    private val disposables = CompositeDisposable()

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, EnvSettingsActivity::class.java))
        }
    }

    // The id field starts with the stored WeChat id, and the button saves whatever is typed back
    // unchanged. The moments button passes the raw time text as the "time" extra.
    private fun bindWxAndMomentsButtons() {
        wxIdTv.setText(WxBindUtil.getWxId())
        fakeWxBtn.setOnClickListener {
            WxBindUtil.setWxId(wxIdTv.text.toString())
        }
        navMomentsBtn.setOnClickListener {
            ARouter.getInstance().build("/moments/list")
                    .withString("time", formatTimeTv.text.toString()).navigation()
        }
    }

    private fun bindArouterButton() {
        arouterBtn.setOnClickListener {
            // The typed text is used as the route path with no checking, so an empty or unknown
            // path goes straight to ARouter.
            ARouter.getInstance().build(arouterTv.text.toString()).navigation()
        }
    }

    private fun seedingMan() {
        // Fetches the seeding task once at screen creation. On success the label reads "yes" and
        // the start button is disabled. Otherwise the label shows the server message and the
        // button stays enabled. Errors are only logged.
        ARouter.getInstance()
                .navigation(ISeedingService::class.java)
                .fetchSeedingTask()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    seedingPrivacyTv.text = if (it.isSuccess())
                        "yes"
                    else
                        it.msg
                    startSeedingBtn.isEnabled = !it.isSuccess()
                }, {
                    KLog.error("EnvSettingsActivity", "seedingMan", it)
                })
                .let { disposables.add(it) }

        // The label becomes "true" or "false" and a success or failure toast is shown. The button
        // is disabled only on success. Request errors are logged and also shown through
        // showErrorMsg.
        startSeedingBtn.setOnClickListener {
            ARouter.getInstance()
                    .navigation(ISeedingService::class.java)
                    .fetchRewardStatus()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        seedingPrivacyTv.text = it.isSuccess().toString()
                        toast(if (it.isSuccess()) "申请种草成功" else "申请种草失败")
                        startSeedingBtn.isEnabled = !it.isSuccess()
                    }, {
                        KLog.error("EnvSettingsActivity", "seedingMan", it)
                        showErrorMsg(it, R.string.seeding_gain_error_tip)
                    })
                    .let { disposables.add(it) }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Debug switches below are persisted through EnvSetting and CommonPref
        ev_host.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                // Release is stored as type 0 and dev as type 1, as IHostProvider reads them. Any
                // other checked id leaves the stored type unchanged.
                R.id.ev_release -> EnvSetting.setEnvType(0)
                R.id.ev_dev -> EnvSetting.setEnvType(1)
                else -> {
                }
            }
        }
        // The listener is already attached, so checking a button here writes the same type back. A
        // stored type other than 0 or 1 checks neither button.
        ev_release.isChecked = EnvSetting.getEnvType() == 0
        ev_dev.isChecked = EnvSetting.getEnvType() == 1

        // Stores 1 for trial and 2 for forever. Any other id, including except or a cleared group,
        // stores 0.
        group.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.trial -> CommonPref.getInstance().setInt("mini_program", 1)
                R.id.forever -> CommonPref.getInstance().setInt("mini_program", 2)
                else -> CommonPref.getInstance().setInt("mini_program", 0)
            }
        }

        // Stores 60, 300 or 600. Any unmatched id falls back to 60.
        time_group.setOnCheckedChangeListener{_, checkedId ->
            when (checkedId) {
                R.id.one_minute -> CommonPref.getInstance().setInt("refresh_time", 60)
                R.id.ten_minute -> CommonPref.getInstance().setInt("refresh_time", 600)
                R.id.five_minute -> CommonPref.getInstance().setInt("refresh_time", 300)
                else -> CommonPref.getInstance().setInt("refresh_time", 60)
            }
        }

        // Only except reads with a default of 0, so an unset key checks except. Its listener then
        // stores 0.
        trial.isChecked = CommonPref.getInstance().getInt("mini_program") == 1
        except.isChecked = CommonPref.getInstance().getIntOrDefault("mini_program",0)==0
        forever.isChecked = CommonPref.getInstance().getInt("mini_program") == 2

        // All three reads default to 60, so an unset key checks one_minute, and the listener then
        // saves 60.
        one_minute.isChecked = CommonPref.getInstance().getIntOrDefault("refresh_time", 60) == 60
        five_minute.isChecked = CommonPref.getInstance().getIntOrDefault("refresh_time", 60) == 300
        ten_minute.isChecked = CommonPref.getInstance().getIntOrDefault("refresh_time", 60) == 600

        abi_group.setOnCheckedChangeListener{ _, checkedId ->
            when (checkedId) {
                R.id.arm -> CommonPref.getInstance().putString("abi", "arm")
                R.id.x86 -> CommonPref.getInstance().putString("abi", "x86")
                else -> {
                }
            }
        }
        // arm is checked whenever the stored string lacks "x86", including any unrelated value.
        // Checking it makes the listener store "arm".
        x86.isChecked = CommonPref.getInstance().getString("abi").contains("x86")
        arm.isChecked = !CommonPref.getInstance().getString("abi").contains("x86")

        uid_tv.text = "uid:${LoginUtil.getLastUid()}"
        appActionBar?.setOnBackListener(View.OnClickListener { finish() })
        // Shows the sandbox flag as "true" or "false", with false when unset.
        alipayStatus.text = CommonPref.getInstance().getBoolean("alipay_sandbox", false).toString()
        // These run after the layout is bound, since each one touches its views directly.
        seedingMan()
        bindWxAndMomentsButtons()
        bindArouterButton()
    }

    fun navMiniProgram(view: View) {
        // If no installed app handles the wxmp scheme, startActivity throws
        // ActivityNotFoundException.
        startActivity(Intent("android.intent.action.VIEW",
                Uri.parse("wxmp://navigation/pages/costomer/service/index?appId=YOUR_MINI_PROGRAM_APP_ID&mpName=YOUR_MP_NAME")))
    }

    fun testNativeCrash(view: View) {
        // Deliberately crashes the process through Bugly so crash reporting can be checked.
        CrashReport.testNativeCrash()
    }

    fun testJavaCrash(view: View) {
        CrashReport.testJavaCrash()
    }

    fun launchWeb(view: View) {
        // The typed URL goes to the jsbridge web route unvalidated, and this activity is the
        // navigation context.
        ARouter.getInstance().build("/web/jsbridge")
                .withString("url", urlEt.text.toString())
                .navigation(this)
    }

    fun toggleAliPay(view: View) {
        // The label is set from the local inverted value rather than re-read from CommonPref.
        val enabled = CommonPref.getInstance().getBoolean("alipay_sandbox", false)
        CommonPref.getInstance().setBoolean("alipay_sandbox", !enabled)
        alipayStatus.text = (!enabled).toString()
        toast("修改成功")
    }

    // Exports the local logs, uploads them and copies the returned link
    fun uploadLog(view: View) {
        // The progress dialog is dismissed on both the success and error paths below, so every
        // exit path must keep one dismiss.
        showProgressDialog()
        RxPermissions(this).request(WRITE_EXTERNAL_STORAGE)
                .flatMap({
                    // Exceptions thrown inside flatMap go to the error consumer, and their
                    // messages are shown as a toast. A denied permission or a missing log service
                    // both end there.
                    if (!it) {
                        throw RuntimeException("请先授权")
                    } else {
                        ARouter.getInstance().navigation(ILogService::class.java)?.exportLogs()
                                ?: throw RuntimeException("未实现日志服务组件")
                    }
                })
                .flatMap({
                    // A zero-length export is rejected before any upload is attempted.
                    if (it.length() == 0L) {
                        throw RuntimeException("暂无日志")
                    } else {
                        FileUploader.upload(it)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info("EnvSettingsActivity", "uploadLog $it")
                    dismissProgressDialog()
                    copyToClipboard(it.url)
                }, {
                    KLog.error("EnvSettingsActivity", "uploadLog ", it)
                    dismissProgressDialog()
                    // A null exception message gives an empty toast.
                    toast(it.message ?: "")
                }).let { disposables.add(it) }
    }

    fun screenWebview(view: View) {
        // Always opens the share dialog for the same fixed goods id.
        ShareGoodsDialog.newInstanceForGoods(23939)
                .showDialog(supportFragmentManager)

    }

    fun shareMultiImg(view: View) {
        ShareMultipleImage().shareMultipleImages(this)
    }

    fun logout(view: View) {
        // Assumes ARouter returns a login service, because the result is dereferenced without a
        // null check.
        ARouter.getInstance().navigation(ILoginService::class.java).logout()
    }

    override fun getLayoutId(): Int = R.layout.activity_env_setting

    override fun onDestroy() {
        // Disposes before super so no pending callback touches views of a destroyed activity.
        disposables.dispose()
        super.onDestroy()
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    // Copies first, then shows a dialog that repeats the copied text followed by a note that it is
    // on the clipboard.
    fun copyToClipboard(s: String) {
        ClipboardManagerUtil.copyToClipboard(this, s)
        AlertDialog.Builder(this).apply {
            setTitle(R.string.copyTip)
            setMessage(s + " \n\n 已复制到剪贴板")
            show()
        }
    }
}
