/*
 * Dialog that posts a cached SampleModel once the Wx account stored in WxBindUtil is authorized,
 * and otherwise lets the user start a login or an account switch. newInstance passes its flags
 * through arguments, and initArgs applies them. initViewModel attaches observers to
 * SampleMomentsViewModel and WxAuthViewModel, and their results lead into refreshViews, which maps
 * the stored bind and auth state onto the tip text and the confirm button. Each onResume and each
 * ConfirmLoginEvent also call refreshViews, and the dialog dismisses itself when the account is
 * not bound or a post succeeds.
 */
package com.cymerio.qassistant.ui.wxauth.dialog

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
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.widget.toast.toast
import com.cymerio.framework.context.toastRes
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.AccountPref
import com.cymerio.howugo.error.showErrorMsg
import com.cymerio.http.AppHttpException
import com.cymerio.qassistant.R
import com.cymerio.seeding.ui.moments.model.SampleModel
import com.cymerio.seeding.ui.moments.viewmodel.SampleMomentsViewModel
import com.cymerio.qassistant.ui.task.dialog.ScanCodeReloginDialog
import com.cymerio.qassistant.ui.wxauth.WxAuthViewModel
import com.cymerio.qassistant.ui.wxauth.model.ConfirmLoginEvent
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
    确认登录
 */
class LoginConfirmDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         * Both flags go under the keys that initArgs reads back; a fragment made without this
         * factory has no arguments, so initArgs then changes nothing.
         */
        fun newInstance(offline: Boolean, cancelable: Boolean): LoginConfirmDialogFragment {
            val fragment = LoginConfirmDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("offline", offline)
            bundle.putBoolean("cancelable", cancelable)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var offline = false
    lateinit var mViewModel: SampleMomentsViewModel
    private lateinit var wxAuthViewModel: WxAuthViewModel

    override fun getWindowType(): Int {
        return 2000
    }

    override fun getPriority(): Int {
        return 2
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The isAdded check skips the event while the fragment is detached, because refreshViews and
     * updateAvatarAndTitle call requireView; an offline event still refreshes the views before it
     * shows the failure toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun confirmLogin(event: ConfirmLoginEvent) {
        if (isAdded) {
            refreshViews()
            updateAvatarAndTitle()
            if (!event.isOnline()) {
                toast("微信登录失败")
            }
        }
    }

    override fun initArgs() {
        super.initArgs()
        // getBoolean returns false for a missing key, so these blocks run whenever arguments
        // exist; if dialog is still null, the safe calls skip the touch and key settings.
        arguments?.getBoolean("offline")
            ?.let {
                offline = it
            }
        arguments?.getBoolean("cancelable")
            ?.let {
                isCancelable = it
                dialog?.setCanceledOnTouchOutside(it)
                if (!it) {
                    // Returning true for every back key event consumes it, so a non-cancelable
                    // dialog ignores back, while other keys return false and keep their default
                    // handling.
                    dialog?.setOnKeyListener { dialog, keyCode, event ->
                        keyCode == KeyEvent.KEYCODE_BACK
                    }
                }
            }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Work_Dialog_WithKeyboard)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_confirm, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The stored state is read again on each resume, so changes made while another screen was
        // in front show up here.
        refreshViews()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().c(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().d(this)
    }

    override fun initView() {
        super.initView()
        updateAvatarAndTitle()
        requireView().findViewById<TextView>(R.id.btnLoginConfirm).setOnClickListener {
            if (WxBindUtil.isWxAuthorized()) {//微信已登录则发布缓存的样例，不然重新登录
                // A missing or empty cache entry makes loadCachedSample return null, which falls
                // through to the toast and posts nothing.
                loadCachedSample()?.let {
                    submitSample(it)
                } ?: toast("发布数据丢失，请重新选择发布数据")
            } else {
                // The button stays disabled, showing login_ing, until refreshViews resets it after
                // a login result or observeWxAuthState re-enables it on failure.
                wxAuthViewModel.loginWx()
                requireView().findViewById<TextView>(R.id.btnLoginConfirm).let {
                    it.isEnabled = false
                    it.text = getString(R.string.login_ing)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.btnSwitchAccount).setOnClickListener {
            wxAuthViewModel.switchAccount()
            // The loading opened here is closed by the switchAccountResult observer, which calls
            // hideLoading for any result.
            showLoading("正在切换账号", true)
        }
        // This runs after initArgs and keeps the dialog cancelable only as the "cancelable"
        // argument said.
        isCancelable = arguments?.getBoolean("cancelable") ?: true
    }

    override fun initViewModel() {
        super.initViewModel()
        mViewModel =
            ViewModelProviders.of(this).get(SampleMomentsViewModel::class.java)

        wxAuthViewModel = ViewModelProviders.of(this).get(WxAuthViewModel::class.java)
        // A null error counts as a successful post: the sample is marked sent, the cache is
        // cleared and the dialog closes. Because the cache is cleared only on this path, a failed
        // post leaves the sample in place to be posted again.
        mViewModel.error.observe(
            this,
            Observer { error: Throwable? ->
                hideLoading()
                if (error == null) {
                    WxBindUtil.setSampleSent(true)
                    clearSampleCache()
                    SendSampleSuccessDialog(requireContext(),
                        getString(R.string.growing_task_one_title)).show()
                    dismiss()
                } else if ((error is AppHttpException) && (error.code == 51001 || error.code == 51005)) {
                    WxBindUtil.setWxAuthorized(false)
                    refreshViews()
                } else {
                    error.showErrorMsg(R.string.login_fail)
                }
            }
        )
        wxAuthViewModel.switchAccountResult()
            .observe(this, Observer { isLoggedOut: Boolean? ->
                if (isLoggedOut == true) {
                    WxBindUtil.setWxId(String.empty())
                    WxBindUtil.setWxBound(false)
                    WxBindUtil.setWxAuthorized(false)
                    ARouter.getInstance().build("/wxauth/loginwx").navigation()
                }
                hideLoading()
            })
        observeWxAuthState()
    }

    private fun refreshViews() {
        // There are three outcomes: an unbound account dismisses the dialog; a bound and
        // authorized one shows loginSuccessTip with an enabled loginGo button; a bound but
        // unauthorized one shows messageWxDown, with the tip and button disabled on login_ing when
        // getBindState() is 0 and enabled as loginConfirm otherwise.
        if (!WxBindUtil.isWxBound()) {
            KLog.log("LoginConfirmDialogFragment", "需要重新授权微信号")
            dismiss()
        } else {
            if (WxBindUtil.isWxAuthorized()) {
                requireView().findViewById<TextView>(R.id.tvConfirmTip).let {
                    it.text = getString(R.string.loginSuccessTip)
                }
                requireView().findViewById<TextView>(R.id.btnLoginConfirm).also {
                    it.text = getString(R.string.loginGo)
                }.also {
                    it.isEnabled = true
                }
                requireView().findViewById<TextView>(R.id.tvConfirmTip).let {
                    it.isEnabled = true
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvConfirmTip).let {
                    it.text = getString(R.string.messageWxDown)
                    if (isWxUnbound()) {
                        it.isEnabled = false
                        requireView().findViewById<TextView>(R.id.btnLoginConfirm).let { tv ->
                            tv.isEnabled = false
                            tv.text = getString(R.string.login_ing)
                        }
                    } else {
                        it.isEnabled = true
                        requireView().findViewById<TextView>(R.id.btnLoginConfirm).let { tv ->
                            tv.isEnabled = true
                            tv.text = getString(R.string.loginConfirm)
                        }
                    }
                }
            }
        }

    }

    private fun updateAvatarAndTitle() {
        // Avatar and nickname are read from WxBindUtil each time this runs, so a call after a
        // ConfirmLoginEvent picks up the current account.
        val target: String = WxBindUtil.getAvatarUrl()
        Glide.with(requireContext()).load(target).c(R.drawable.default_img_avatar_36)
            .a(R.drawable.default_img_avatar_36).into(requireView().findViewById<CircleImageView>(
                R.id.ivLoginWxAvatar))
        requireView().findViewById<TextView>(R.id.taskTitleTv).let {
            it.text = WxBindUtil.getNickname()
        }
    }

    private fun clearSampleCache() {
        // The cache entry is looked up under the current uid, so each user id has its own
        // samples_cache.
        AccountPref.of(LoginUtil.getUid()).remove("samples_cache")
    }

    private fun loadCachedSample(): SampleModel? {
        val json = AccountPref.of(LoginUtil.getUid()).let {
            it.getString("samples_cache")
        }
        // Both a null and an empty string give null; any other string is parsed by GsonUtils as
        // SampleModel JSON.
        return if (json.isNullOrEmpty()) {
            null
        } else {
            GsonUtils.fromJson(json, SampleModel::class.java)
        }
    }

    private fun isWxUnbound() = WxBindUtil.getBindState() == 0

    private fun observeWxAuthState() {
        wxAuthViewModel.loginResult().observe(this, Observer {
            // A non-null result only refreshes the views. On null, the last result's errcode
            // decides: 1001 refreshes and opens ScanCodeReloginDialog while an activity is
            // attached, and any other value re-enables the button that the click handler disabled
            // and shows login_fail.
            if (it != null) {
                refreshViews()
            } else {
                val msg = wxAuthViewModel.lastResult()
                if (msg.errcode == 1001) {
                    if (activity != null) {
                        refreshViews()
                        ScanCodeReloginDialog.create(requireActivity(), requireActivity()).show()
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.btnLoginConfirm).let { tv ->
                        tv.isEnabled = true
                        tv.text = getString(R.string.loginConfirm)
                    }
                    toastRes(R.string.login_fail)
                }
            }
        }
        )
    }

    private fun submitSample(sample: SampleModel) {
        // The error observer in initViewModel hides this loading and chooses between success,
        // re-authorization and an error message.
        showLoadingRes(R.string.moments_send_Tip)
        mViewModel.postToWx(sample)
    }
}
