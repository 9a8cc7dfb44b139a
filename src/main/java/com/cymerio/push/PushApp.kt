/*
 * Sets up the app's push notifications through the component lifecycle. onCreate configures the
 * Umeng base library from manifest meta-data, registers the device with PushAgent and installs
 * handlers for notification taps and arrivals. onDelayCreate later registers the Xiaomi, Huawei,
 * Oppo, Vivo and Meizu channels. The registration callbacks set registerResult, and alias binding
 * needs that flag plus a logged-in user, so the uid alias is bound on a registration success that
 * follows login or on a LoginSuccessEvent that follows registration. Logout and login events reach
 * this class only while it is registered on EventBus, which happens only when
 * RuntimeInfo.enableLog is set.
 */
package com.cymerio.push

import android.app.Application
import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseApplication
import com.cymerio.component.IComponentApp
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.auth.event.LoginSuccessEvent
import com.cymerio.component.auth.event.LogoutEvent
import com.cymerio.component.push.BodyCustom
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.log.KLog
import com.cymerio.framework.packages.getMetaData
import com.heytap.mcssdk.PushManager
import com.heytap.mcssdk.callback.PushCallback
import com.heytap.mcssdk.mode.SubscribeResult
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UTrack
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import com.xiaomi.channel.commonutils.logger.LoggerInterface
import com.xiaomi.mipush.sdk.Logger
import io.reactivex.disposables.CompositeDisposable
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.mezu.MeizuRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Log tag for every KLog call in this file, including lines forwarded from the Xiaomi logger.
 */
private const val Tag = "PushApp"

/**
 * Push component driven by the IComponentApp callbacks onCreate, onDelayCreate and onTerminate.
 */
class PushApp : IComponentApp {

    /**
     * Credentials passed to the vendor registrars in onDelayCreate; the Huawei and Vivo registrars
     * receive only the application here.
     */
    companion object {
        //xiaomi
        const val XIAOMI_PUSH_APP_ID = "YOUR_XIAOMI_PUSH_APP_ID"
        const val XIAOMI_PUSH_APP_KEY = "YOUR_XIAOMI_PUSH_APP_KEY"

        //oppo
        const val OPPO_PUSH_APP_KEY = "YOUR_OPPO_PUSH_APP_KEY"
        const val OPPO_PUSH_APP_SECRET = "YOUR_OPPO_PUSH_APP_SECRET"

        //魅族推送
        const val MEIZU_PUSH_APP_ID = "YOUR_MEIZU_PUSH_APP_ID"
        const val MEIZU_PUSH_APP_KEY = "YOUR_MEIZU_PUSH_APP_KEY"
    }

    /**
     * True only after the most recent Umeng register callback reported success; written by the
     * register callbacks and read by registerAlias and onLogout, so alias calls made before the
     * first callback are skipped.
     */
    private var registerResult = false

    private val disposables = CompositeDisposable()

    override fun onCreate(context: Application) {

        /**
         * 初始化友盟基础库
         *
         * @param context 上下文
         * @param appkey 应用在友盟平台上的appkey
         * @param channel 渠道名称
         * @param deviceType 设备类型
         * @param pushSecret push的secret
         */
        UMConfigure.setLogEnabled(RuntimeInfo.debug)
        // Key and secret come from manifest meta-data rather than constants, while the channel
        // name passed to init is fixed.
        val appKey = getMetaData(context, "UMENG_APP_KEY")
        val appSecret = getMetaData(context, "UMENG_APP_SECRET")
        // The base library is configured before the PushAgent is fetched and registered below.
        UMConfigure.init(context.applicationContext, appKey, "official", UMConfigure.DEVICE_TYPE_PHONE, appSecret)


        //获取消息推送代理实例
        val mPushAgent = PushAgent.getInstance(context)
        //友盟推送在通知栏显示规则
        mPushAgent.notificaitonOnForeground = false
        //通知栏最多显示条数
        mPushAgent.displayNotificationNumber = 1

        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.register(object : IUmengRegisterCallback {
            // Each success retries alias binding with the last known uid; registerAlias drops the
            // call if no user is logged in.
            override fun onSuccess(deviceToken: String) {
                registerResult = true
                KLog.info(Tag, "注册成功：deviceToken：-------->  $deviceToken")
                registerAlias(com.cymerio.component.auth.LoginUtil.lastUid.toString())
            }

            // Failure clears the flag, so later login and logout events make no alias calls.
            override fun onFailure(s: String, s1: String) {
                registerResult = false
                KLog.warn(Tag, "注册失败：-------->  s:$s,s1:$s1")
            }
        })

        //自定义通知打开动作
        mPushAgent.notificationClickHandler = object : UmengNotificationClickHandler() {
            // Runs when a notification with a custom action is tapped: the custom JSON is parsed
            // into BodyCustom, which performs its own action, and a missing or malformed payload
            // falls back to the /app/main route.
            override fun dealWithCustomAction(ctx: Context, msg: UMessage) {
                // isForeground feeds only the log line; hasStartedActivities exists only on
                // BaseApplication, so any other context counts as background.
                val isForeground = if (ctx is BaseApplication) {
                    ctx.hasStartedActivities()
                } else {
                    false
                }
                KLog.info(Tag, "dealWithCustomAction ${msg.custom} isForeground:$isForeground")
                var body: BodyCustom? = null
                try {
                    if (msg.custom != null) {
                        body = GsonUtils.fromJson(msg.custom, BodyCustom::class.java)
                    }
                } catch (e: Exception) {
                    // Parse errors are logged and swallowed, leaving body null so the fallback
                    // route runs.
                    KLog.error(Tag, msg.custom + " json 错误", e)
                }
                if (body != null) {
                    body.doAction(ctx)
                } else {
                    // Starting an activity from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    ARouter.getInstance()
                        .build("/app/main")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .navigation()
                }
            }
        }
        // Called when a notification message arrives: the default handling runs first, then the
        // payload is parsed the same way as in the click handler, and BodyCustom is told whether
        // the app has started activities.
        mPushAgent.messageHandler = object : UmengMessageHandler() {
            override fun dealWithNotificationMessage(ctx: Context, msg: UMessage) {
                super.dealWithNotificationMessage(ctx, msg)
                val isForeground = if (ctx is BaseApplication) {
                    ctx.hasStartedActivities()
                } else {
                    false
                }
                KLog.info(Tag, "dealWithNotificationMessage ${msg.custom} isForeground:$isForeground")
                var body: BodyCustom? = null
                try {
                    if (msg.custom != null) {
                        body = GsonUtils.fromJson(msg.custom, BodyCustom::class.java)
                    }
                } catch (e: Exception) {
                    KLog.error(Tag, msg.custom + " json 错误", e)
                }
                if (body != null) {
                    // This flag is read from the Application passed to onCreate, cast to
                    // BaseApplication, not from ctx as in the logged value.
                    body?.doAfterPushReceived((context.applicationContext as BaseApplication).hasStartedActivities())
                }
            }
        }

        // Push integration checks are switched on only in debug builds.
        if(RuntimeInfo.debug){
            mPushAgent.setPushCheck(true)
        }
        // EventBus registration, which onLoginSuccess and onLogout need, happens only when logging
        // is enabled; onTerminate unregisters under the same condition, so the two calls stay
        // paired.
        if (RuntimeInfo.enableLog) {
            EventBus.getDefault().register(this)
        }
        KLog.info(Tag, "onCreate push module")
    }

    /**
     * 注册成功且已登录时，为推送绑定用户别名
     * @param alias
     */
    private fun registerAlias(alias: String) {
        // Both checks must pass. For example, if login happens before registration completes, the
        // call is skipped here, and onSuccess calls again later with LoginUtil.lastUid.
        if (registerResult && com.cymerio.component.auth.LoginUtil.isLoggedIn) {
            // The alias type uid must match the one passed to deleteAlias in onLogout, or the
            // later removal targets a different alias.
            PushAgent.getInstance(RuntimeInfo.appContext)
                .addAlias(alias, "uid", object : UTrack.ICallBack {
                    override fun onMessage(p0: Boolean, p1: String?) {
                        KLog.info(Tag, "umeng push register alias $p0 $p1")
                    }
                })
        }
    }

    /**
     * Vendor channels are registered in the delayed callback rather than in onCreate; Xiaomi, Oppo
     * and Meizu receive the companion keys.
     */
    override fun onDelayCreate(context: Application) {
        registerXiaomiPush(context)
        HuaWeiRegister.register(context)
        registerOppoPush(context)
        VivoRegister.register(context)
        MeizuRegister.register(context, MEIZU_PUSH_APP_ID, MEIZU_PUSH_APP_KEY)
    }

    /**
     * 小米推送
     */
    private fun registerXiaomiPush(application: Application) {
        MiPushRegistar.register(application, XIAOMI_PUSH_APP_ID, XIAOMI_PUSH_APP_KEY)
        //小米推送日志转到 KLog
        Logger.setLogger(application, object : LoggerInterface {
            override fun setTag(tag: String) {
                // ignore
            }

            // Entries with a throwable go to error level and all others to debug.
            override fun log(content: String, t: Throwable?) {
                if (t != null) {
                    KLog.error(Tag, "xiaomi push:" + content, t)
                } else {
                    KLog.debug(Tag, "Xiaomi push:$content")
                }
            }

            override fun log(content: String) {
                KLog.debug(Tag, "xiaomi push:$content")
            }
        })
    }

    /**
     * Oppo
     */
    private fun registerOppoPush(application: Application) {
        // Exceptions from registration are caught and logged, so a failing Oppo channel does not
        // abort onDelayCreate before the Vivo and Meizu registrations run.
        try {
            PushManager.getInstance().register(application, OPPO_PUSH_APP_KEY, OPPO_PUSH_APP_SECRET, object : PushCallback {
                // Each callback only logs its first code; tokens and result lists are not stored.
                override fun onRegister(code: Int, token: String?) {
                    KLog.debug(Tag, "onRegister $code")
                }

                override fun onGetTags(i: Int, list: List<SubscribeResult>?) {
                    KLog.debug(Tag, "onGetTags $i")
                }

                override fun onSetTags(i: Int, list: List<SubscribeResult>?) {
                    KLog.debug(Tag, "onSetTags $i")
                }

                override fun onGetPushStatus(code: Int, status: Int) {
                    KLog.debug(Tag, "onGetPushStatus $code")
                }

                override fun onSetPushTime(i: Int, s: String?) {
                    KLog.debug(Tag, "onSetPushTime $i")
                }

                override fun onSetUserAccounts(i: Int, list: List<SubscribeResult>?) {
                    KLog.debug(Tag, "onSetUserAccounts $i")
                }

                override fun onUnsetUserAccounts(i: Int, list: List<SubscribeResult>?) {
                    KLog.debug(Tag, "onUnsetUserAccounts $i")
                }

                override fun onUnsetAliases(i: Int, list: List<SubscribeResult>?) {
                    KLog.debug(Tag, "onUnsetAliases $i")
                }

                override fun onUnsetTags(i: Int, list: List<SubscribeResult>?) {
                    KLog.debug(Tag, "onUnsetTags $i")
                }

                override fun onGetUserAccounts(i: Int, list: List<SubscribeResult>?) {
                    KLog.debug(Tag, "onGetUserAccounts $i")
                }

                override fun onSetAliases(i: Int, list: List<SubscribeResult>?) {
                    KLog.debug(Tag, "onSetAliases $i")
                }

                override fun onUnRegister(i: Int) {
                    KLog.debug(Tag, "onUnRegister $i")
                }

                override fun onGetAliases(i: Int, list: List<SubscribeResult>?) {
                    KLog.debug(Tag, "onGetAliases $i")
                }

                override fun onGetNotificationStatus(i: Int, i1: Int) {
                    KLog.debug(Tag, "onGetNotificationStatus $i")
                }
            })
        } catch (e: Exception) {
            KLog.error(Tag, "registerOppoPush ", e)
        }

    }

    /**
     * Binds the uid from the event; registerAlias drops it if Umeng registration has not yet
     * succeeded, and onSuccess binds it later.
     */
    @Subscribe
    fun onLoginSuccess(event: LoginSuccessEvent) {
        registerAlias(event.uid.toString())
        KLog.debug(Tag, "onLoginSuccess ${event.uid}")
    }

    @Subscribe
    fun onLogout(event: LogoutEvent) {
        KLog.info(Tag, "onLogout $event")
        // Login state is not checked here; only a successful registration is required to delete
        // the uid alias carried by the event.
        if (registerResult) {
            PushAgent.getInstance(RuntimeInfo.appContext)
                .deleteAlias(event.uid.toString(), "uid", object : UTrack.ICallBack {
                    override fun onMessage(p0: Boolean, p1: String?) {
                        KLog.info(Tag, "umeng push remove alias $p0 $p1")
                    }
                })
        }
    }

    /**
     * Mirrors the conditional EventBus registration in onCreate.
     */
    override fun onTerminate() {
        if (RuntimeInfo.enableLog) {
            disposables.clear()
            EventBus.getDefault().unregister(this)
        }
    }
}
