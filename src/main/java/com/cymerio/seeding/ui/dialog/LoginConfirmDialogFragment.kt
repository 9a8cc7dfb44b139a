/*
 * Shows a confirmation dialog that publishes a cached sample to WeChat moments when the WeChat
 * account is online, and otherwise offers a second login or an account switch. Every screen state
 * comes from WxBindUtil: updateUi rebuilds the tip text and confirm button on resume, on a
 * ConfirmLoginEvent, and after each service call. Publishing goes through SampleMomentsViewModel,
 * whose error LiveData carries the outcome, with null meaning success. Rx subscriptions go into
 * one CompositeDisposable that is cleared with the view, and EventBus delivery is limited to the
 * window between onStart and onStop.
 */
package com.cymerio.seeding.ui.dialog

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.task.ITaskTipServer
import com.cymerio.component.wx.ConfirmLoginEvent
import com.cymerio.component.wx.ICloudWxService
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.AccountPref
import com.cymerio.http.AppHttpException
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.moments.model.SampleModel
import com.cymerio.seeding.ui.moments.viewmodel.SampleMomentsViewModel
import com.cymerio.widget.toast.toast
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginConfirmDialogFragment : BaseDialogFragment() {
    private var offline = false
    private val disposables = CompositeDisposable()

    private lateinit var mViewModel: SampleMomentsViewModel

    companion object {
        /**
         * Both flags go in the arguments Bundle so the fragment manager can restore them when it
         * recreates the fragment; initArgs reads them back under the same keys.
         */
        fun newInstance(offline: Boolean, cancelable: Boolean): LoginConfirmDialogFragment {
            return LoginConfirmDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("offline", offline)
                    putBoolean("cancelable", cancelable)
                }
            }
        }
    }

    /**
     * Reads the "samples_cache" JSON from the preferences of the last logged-in uid; a null or
     * empty value returns null, so the confirm click shows its missing-data toast instead of
     * publishing.
     */
    private fun readSampleCache(): SampleModel? {
        val json = AccountPref.getInstance(LoginUtil.instance.getLastUid())
                .getString("samples_cache")
        if (json.isNullOrEmpty()) {
            return null
        }
        return GsonUtils.instance.fromJson(json, SampleModel::class.java)
    }

    /**
     * updateUi uses this only when offline, where state 0 puts the confirm button in its disabled
     * processing state.
     */
    private fun isWxNotBound(): Boolean = WxBindUtil.instance.getState() == 0

    /**
     * Fetches WeChat info on the io scheduler and handles the result on the main thread; on
     * success updateUi runs, which lifts the disabled processing state the confirm click set
     * before calling this.
     */
    private fun secondWxLogin() {
        ARouter.getInstance()
                .navigation(ICloudWxService::class.java)
                .observeWxInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info("LoginConfirmDialogFragment", "secondWxLogin")
                    updateUi()
                }, {
                    KLog.error("LoginConfirmDialogFragment", "secondWxLogin", it)
                    // Error code 1001 refreshes the UI without a toast, any other error also toasts;
                    // the activity check skips that refresh once the fragment is detached.
                    if (it is AppHttpException && it.code == 1001) {
                        activity?.also {
                            updateUi()
                        }
                    } else {
                        activity?.also {
                            updateUi()
                        }
                        toast(R.string.server_data_error)
                    }
                }).also {
                    disposables.add(it)
                }
    }

    /**
     * Because the subscription is sticky, the last posted event is still delivered when
     * registration happens in onStart; the isAdded check matters because updateUi and
     * refreshWxProfile both need the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun confirmLogin(event: ConfirmLoginEvent) {
        if (!isAdded) {
            return
        }
        updateUi()
        refreshWxProfile()
        if (!event.isOnline) {
            toast("微信登录失败")
        }
    }

    override fun getDialogId(): Int = 2000

    override fun getPriority(): Int = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is created, for the no-title style and
        // background to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomBgDialog)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_login_confirm, container, false)

    /**
     * Refreshing on every resume picks up WeChat state changed elsewhere, such as after returning
     * from the login screen.
     */
    override fun onResume() {
        super.onResume()
        updateUi()
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with unregister in onStop, so events arrive only while the
        // fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        // Clearing before super keeps pending Rx callbacks, which call requireView, from running
        // without a view; clear also leaves the container usable if a new view is created.
        disposables.clear()
        super.onDestroyView()
    }

    override fun initArgs() {
        super.initArgs()
        // Missing arguments default offline to false and leave cancelability unchanged.
        offline = arguments?.getBoolean("offline") ?: false
        arguments?.getBoolean("cancelable")?.also {
            isCancelable = it
            // Both dialog calls do nothing while the dialog is still null.
            dialog?.setCanceledOnTouchOutside(it)
            if (!it) {
                // Swallow the back key so the dialog stays open
                dialog?.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
            }
        }
    }

    override fun initViews() {
        super.initViews()
        refreshWxProfile()
        // When online, the cached sample is published; when offline, a second WeChat login starts
        // and the button is disabled with processing text until updateUi resets it.
        requireView().findViewById<TextView>(R.id.btnLoginConfirm).setOnClickListener {
            if (WxBindUtil.instance.isOnline()) {
                readSampleCache()?.apply {
                    publishSample(this)
                } ?: let {
                    toast("发布数据丢失，请重新选择发布数据")
                }
            } else {
                secondWxLogin()
                val btn = requireView().findViewById<TextView>(R.id.btnLoginConfirm)
                btn.isEnabled = false
                btn.text = getString(R.string.wx_auth_processing)
            }
        }
        requireView().findViewById<TextView>(R.id.btnSwitchAccount).setOnClickListener {
            // The progress dialog shown next is dismissed in clearAuthWx's success callback.
            clearAuthWx()
            showProgressDialog("正在切换账号", true)
        }

        setCancelable(true)
    }

    override fun initViewModel() {
        super.initViewModel()
        // The ViewModel is scoped to this fragment, so it survives configuration changes.
        mViewModel = ViewModelProviders.of(this).get(SampleMomentsViewModel::class.java)
        // A null error means the publish succeeded, so the bind flag is set, the cache removed, a
        // task tip shown, and the dialog closed; codes 51001 and 51005 mark the account offline
        // and redraw; anything else shows a message.
        mViewModel.error.observe(this, Observer {
            dismissProgressDialog()
            if (it == null) {
                WxBindUtil.instance.setWxBind(true)
                clearSampleCache()
                ARouter.getInstance().navigation(ITaskTipServer::class.java).showTipMessage(activity!!,
                        getString(R.string.growing_task_one_title))
                dismissAllowingStateLoss()
                return@Observer
            }
            if (it is AppHttpException && (it.code == 51001 || it.code == 51005)) {
                WxBindUtil.instance.setOnline(false)
                updateUi()
                return@Observer
            }
            it.showErrorMsg(R.string.server_data_error)
        })
    }

    /**
     * The order of checks matters: an unauthorized account dismisses the dialog first. Online
     * shows the confirm text with an enabled button. Offline with state 0 disables the button and
     * shows processing text. Offline otherwise enables it for login again. For example, isOnline
     * false and getState 0 gives a disabled button.
     */
    private fun updateUi() {
        if (!WxBindUtil.instance.isAuthorized()) {
            KLog.info("LoginConfirmDialogFragment", "需要重新授权微信号")
            dismissAllowingStateLoss()
            return
        }
        if (WxBindUtil.instance.isOnline()) {
            val tv = requireView().findViewById<TextView>(R.id.tvConfirmTip)
            tv.text = getString(R.string.confirm_release_pyq)
            val btn = requireView().findViewById<TextView>(R.id.btnLoginConfirm)
            btn.text = getString(R.string.ok_btn)
            tv.isEnabled = true
            btn.isEnabled = true
        } else {
            val tv = requireView().findViewById<TextView>(R.id.tvConfirmTip)
            tv.text = getString(R.string.wx_logout_tip)
            if (isWxNotBound()) {
                tv.isEnabled = false
                val btn = requireView().findViewById<TextView>(R.id.btnLoginConfirm)
                btn.isEnabled = false
                btn.text = getString(R.string.wx_auth_processing)
            } else {
                tv.isEnabled = true
                val btn = requireView().findViewById<TextView>(R.id.btnLoginConfirm)
                btn.isEnabled = true
                btn.text = getString(R.string.again_login)
            }
        }
    }

    private fun refreshWxProfile() {
        // Glide shows the default icon while the image loads and if the load fails.
        Glide.with(context!!)
                .load(WxBindUtil.instance.getHeadUrl())
                .placeholder(R.drawable.default_user_icon)
                .error(R.drawable.default_user_icon)
                .into(requireView().findViewById<CircleImageView>(R.id.ivLoginWxAvatar))
        requireView().findViewById<TextView>(R.id.taskTitleTv).text = WxBindUtil.instance.getNickName()
    }

    private fun clearAuthWx() {
        // Local WeChat data is reset and the login route opened only when the service emits true;
        // the progress dialog is dismissed on any emitted value, and errors are only logged.
        ARouter.getInstance()
                .navigation(ICloudWxService::class.java)
                .observeWxOnline()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info("LoginConfirmDialogFragment", "clearAuthWx")
                    if (it == true) {
                        WxBindUtil.instance.setWxId(String.empty())
                        WxBindUtil.instance.setAuthorized(false)
                        WxBindUtil.instance.setOnline(false)
                        ARouter.getInstance()
                                .build("/wxauth/loginwx")
                                .navigation()
                    }
                    dismissProgressDialog()
                }, {
                    KLog.error("LoginConfirmDialogFragment", "clearAuthWx", it)
                }).also {
                    disposables.add(it)
                }
    }

    private fun clearSampleCache() {
        // This is the same key readSampleCache reads, so after a successful publish a later
        // confirm finds no data.
        AccountPref.getInstance(LoginUtil.instance.getLastUid())
                .remove2("samples_cache")
    }

    private fun publishSample(sample: SampleModel) {
        // The progress dialog is dismissed by the error observer once the view model reports a
        // result.
        showProgressDialog(R.string.common_loading_txt)
        mViewModel.postSampleToWx(sample)
    }
}
