/*
 * Exposes the WeChat account service to other modules through ARouter at /cloudwx/service. It
 * passes the info and online requests straight to ConfirmWXLoginRepository and decides which
 * relogin or login screen to open. handleWxError and handleWxAuth both lead to the same dialogs as
 * showLoginDialog. The companion flag reloginShown is shared by every instance, so the auth check
 * opens its dialog at most once while the flag stays false.
 */
package com.cymerio.qassistant.ui.wxauth

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.wx.CommonRes
import com.cymerio.component.wx.ICloudWxService
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.log.KLog
import com.cymerio.http.AppHttpException
import com.cymerio.qassistant.ui.task.dialog.GoLoginWxDialog
import com.cymerio.qassistant.ui.task.dialog.OpenWxReloginDialog
import com.cymerio.qassistant.ui.wxauth.repository.ConfirmWXLoginRepository

import io.reactivex.Observable

@Route(path = "/cloudwx/service")
class CloudWxServiceImpl : ICloudWxService {
    companion object {
        /**
        防止循环弹授权弹窗 */
        internal var reloginShown = true
    }

    private val confirmRepository = ConfirmWXLoginRepository()
    override fun init(context: Context?) {
        KLog.info("CloudWxServiceImpl", "init CloudWxServiceImpl")
    }

    override fun observeWxInfo(): Observable<CommonRes> {
        KLog.info("CloudWxServiceImpl", "secondWxLogin")
        return confirmRepository.secondWxLogin()
    }

    override fun observeWxOnline(): Observable<Boolean> {
        KLog.info("CloudWxServiceImpl", "clearWx")
        // Uses a fresh repository instead of confirmRepository, and applies no schedulers, so the
        // caller chooses them when subscribing.
        return ConfirmWXLoginRepository().clearWx()
    }

    override fun handleWxError(context: FragmentActivity, error: Throwable): Boolean {
        if (error is AppHttpException) {
            val e = error
            // Only these two server codes trigger the login dialog. Any other code, or an error
            // that is not an AppHttpException, returns false so the caller handles it itself.
            if (e.code == 51001 || e.code == 51005) {
                showLoginDialog(context, false)
                return true
            }
        }
        return false
    }

    override fun handleWxAuth(context: FragmentActivity): Boolean {
        // Example: the first call while offline shows the relogin dialog and returns false. A
        // second call while still offline finds reloginShown false and returns true.
        if (!WxBindUtil.isOnline() && reloginShown) {
            OpenWxReloginDialog.create(context, context, false).show()
            reloginShown = false
            return false
        }
        return true
    }

    fun showLoginDialog(activity: FragmentActivity, showGoLogin: Boolean) {
        // Branch order matters. A bound or authorized account always gets the relogin dialog, even
        // when showGoLogin is true. Only an unbound, unauthorized account reaches the go-login
        // dialog or the /wxauth/loginwx route, which opens LoginWXActivity.
        when {
            WxBindUtil.isWxBound() -> OpenWxReloginDialog.create(activity, activity, false).show()
            WxBindUtil.isAuthorized() -> OpenWxReloginDialog.create(activity, activity, false).show()
            showGoLogin -> GoLoginWxDialog.create(activity).show()
            else -> ARouter.getInstance()
                .build("/wxauth/loginwx")
                .navigation()
        }
    }

}
