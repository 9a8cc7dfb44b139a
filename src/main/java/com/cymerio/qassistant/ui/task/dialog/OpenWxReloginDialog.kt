/*
 * Asks the user to log in to WeChat again, showing the bound account's avatar and nickname. A tap
 * starts the second login on a view model owned by this dialog, disables the button and observes
 * the result with the given lifecycle owner. A result closes the dialog; a missing result either
 * hands off to another login path or shows a failure toast. When codeLogin is true, stopping the
 * dialog posts a BackCodeLoginEvent.
 */
package com.cymerio.qassistant.ui.task.dialog

import android.app.Activity
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.cymerio.achitecture.BaseDialog
import com.cymerio.component.wx.CommonRes
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.task.model.BackCodeLoginEvent
import com.cymerio.qassistant.ui.wxauth.WXAuthApi
import com.cymerio.qassistant.ui.wxauth.WxAuthViewModel
import com.cymerio.widget.toast.ToastUtil
import org.greenrobot.eventbus.EventBus

class OpenWxReloginDialog(val activity: Activity, val mOwner: LifecycleOwner,
                          val codeLogin: Boolean) : BaseDialog(activity) {
    private val viewModel = WxAuthViewModel()
    private val api = WXAuthApi()
    override fun getPriority() = 2
    override fun getDialogKey() = 1006

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_open_wx_again)

        api.register()
        val attrs = window?.attributes
        attrs?.run {
            width = (ScreenUtils.getScreenWidth().toDouble() * 0.9).toInt()
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = attrs

        // bg_shadow covers both the loading state and a failed or missing head URL.
        Glide.with(context).load(WxBindUtil.instance.headUrl).placeholder(R.drawable.bg_shadow).error(R.drawable.bg_shadow).into(
                findViewById<ImageView>(R.id.iv_nick)
            )
        findViewById<TextView>(R.id.tv_wx_nick_name).run {
            text = WxBindUtil.instance.nickName
        }

        findViewById<TextView>(R.id.btn_open_wx).run {
            setOnClickListener {
                viewModel.requestSecondWxLogin()
                findViewById<TextView>(R.id.btn_open_wx).run {
                    // The button stays disabled until the observer sees a failure, so a repeated
                    // tap cannot start a second request while one is pending.
                    isEnabled = false
                    isClickable = false
                }
                requestLogin()
            }
        }
    }

    private fun requestLogin() {
        // A non-null CommonRes counts as success. A null one counts as failure, with the cause
        // read from viewModel.resultState. Error code 1001 routes to the other login: with
        // codeLogin it posts BackCodeLoginEvent, and otherwise it opens ScanCodeReloginDialog on
        // the same activity and owner.
        viewModel.secondLoginResult.observe(mOwner, Observer<CommonRes> {
            it?.run {
                dismiss()
            }?:run {
                //failed
                findViewById<TextView>(R.id.btn_open_wx).run {
                    isEnabled = true
                    isClickable = true
                }
                if(viewModel.resultState.errcode == 1001){
                    dismiss()
                    if (codeLogin) EventBus.getDefault().post(BackCodeLoginEvent())
                    else ScanCodeReloginDialog.show2(activity, mOwner).show()
                }else{
                    ToastUtil.show(R.string.opt_failed_tip)
                }
            }
        })
    }

    /**
     * Dialog.onStop also runs when the dialog is dismissed, so this post follows every dismiss
     * path here, the success path and the 1001 path included.
     */
    override fun onStop() {
        if (codeLogin) EventBus.getDefault().post(BackCodeLoginEvent())
        super.onStop()
    }

    companion object {
        fun create(activity: Activity, owner: LifecycleOwner, codeLogin: Boolean): OpenWxReloginDialog {
            return OpenWxReloginDialog(activity, owner, codeLogin)
        }
    }
}
