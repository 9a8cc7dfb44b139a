/*
 * Hosts the feedback SDK's fragment inside an app page. findViews registers the activity with the
 * SDK, sends it the user's nickname and app version, and then asks for the fragment. On success
 * the fragment is committed and the page polls for the SDK's title view so it can restyle it. On
 * failure the page shows a toast and closes. Every delayed step goes through mainHandler, which
 * onDestroy clears along with the subscription and the SDK's references.
 */
package com.cymerio.feedback.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.core.content.pm.PackageInfoCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.cymerio.achitecture.AppActionBar
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.user.IUserService
import com.cymerio.component.user.UserDataInfo
import com.cymerio.feedback.R
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.log.KLog
import com.cymerio.framework.packages.getVersionName
import com.cymerio.widget.toast.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

@Route(path = "/feedback/page")
class FeedbackActivity : BaseActivity() {
    private val disposables = CompositeDisposable()
    /**
     * Assigned in getLayoutId. findViews and onDestroy use it and would throw if that assignment
     * had not run first.
     */
    private lateinit var mainHandler: Handler

    /**
     * Retries every 200 ms with no limit until the SDK's title view exists, then swaps its back
     * icon and hides the app's own action bar.
     */
    private fun checkTitleCycle() {
        if (findViewById<View>(R.id.title) == null) {
            // 反馈页面的标题尚未加载时稍后重新检查
            mainHandler.postDelayed({ checkTitleCycle() }, 200)
        } else {
            findViewById<ImageView>(R.id.title_back)?.setImageResource(R.drawable.ic_feedback_back)
            findViewById<AppActionBar>(R.id.action_bar).visibility = View.GONE
        }
        KLog.debug(TAG, "checkTitleCycle")
    }

    /**
     * 记录 App 相关信息
     */
    private fun reportAppInfo() {
        // Attaches the version name and the long version code as extra info sent with feedback.
        FeedbackAPI.setAppExtInfo(JSONObject().apply {
            put("version", getVersionName(this@FeedbackActivity))
            put("version_code", PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)))
        })
    }

    override fun getLayoutId(): Int {
        mainHandler = Handler(Looper.getMainLooper())
        return R.layout.activity_feedback
    }

    override fun getPageFlags(): Int {
        return 192
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 设置返回图标
        FeedbackAPI.setBackIcon(R.drawable.ic_feedback_back);
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        disposables.clear()
        // Cancels pending title checks and fragment commits so none of them run after the activity
        // is destroyed.
        mainHandler.removeCallbacksAndMessages(null)
        FeedbackAPI.cleanFeedbackFragment()
        FeedbackAPI.cleanActivity()
        super.onDestroy()
    }

    override fun onPause() {
        ImeUtil.hideSoftInput(this)
        super.onPause()
    }

    override fun findViews() {
        super.findViews()
        FeedbackAPI.activity = this
        val fm = supportFragmentManager
        // The transaction is opened here but committed only later on the main thread, once the SDK
        // reports that the fragment is ready.
        val ft = fm.beginTransaction()
        val fragment = FeedbackAPI.getFeedbackFragment()
        val disposable = ARouter.getInstance()
            .navigation(IUserService::class.java)
            .observeUserInfo()
            .map(Function<UserDataInfo, String> {
                it.nick
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                KLog.info(TAG, "getUserInfo $it")
                FeedbackAPI.setUserNick(it)
            }, {
                KLog.error(TAG, "getUserInfo", it)
                // If the user-info stream fails, the SDK gets a fallback nickname built from the
                // last logged-in uid.
                FeedbackAPI.setUserNick("uid@${LoginUtil.getLastUid()}")
            })
        disposables.add(disposable)
        reportAppInfo()
        FeedbackAPI.setFeedbackFragment({
            mainHandler.post {
                ft.replace(R.id.container, fragment)
                ft.commit()
            }
            // The first title check runs 250 ms out, after the posted commit; later checks repeat
            // every 200 ms.
            mainHandler.postDelayed({ checkTitleCycle() }, 250)
            return@setFeedbackFragment null
        }, {
            // A failed fragment load shows an error toast and then closes the page.
            mainHandler.post {
                toast(R.string.server_data_error)
                KLog.error(TAG, "get feedback error", RuntimeException("feedback"))
                finish()
            }
            return@setFeedbackFragment null
        })
    }

    companion object {
        private const val TAG = "FeedbackActivity"
    }
}
