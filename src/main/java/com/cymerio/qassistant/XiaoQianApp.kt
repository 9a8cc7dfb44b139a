/*
 * Application entry point that starts the app's feature modules and sets up RxJava error and IO
 * scheduling hooks. onCreate installs the RxJava hooks first. It then creates the component
 * modules by reflection and calls onCreate on them before the built-in modules. runDelayTask later
 * calls onDelayCreate in that same order, while onTerminate reaches the built-in modules first.
 * The lifecycle callback clears pending pushes through the push service that ARouter supplies,
 * each time an activity is created.
 */
package com.cymerio.qassistant

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseApplication
import com.cymerio.component.IComponentApp
import com.cymerio.component.auth.ILoginService
import com.cymerio.component.push.IPushService
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.framework.packages.isDebuggable
import com.cymerio.framework.taskexecutor.TaskExecutor
import com.cymerio.qassistant.app.AppMainModule
import com.cymerio.wx.WxPlatformApp
import io.reactivex.Scheduler
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.schedulers.RxThreadFactory
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class XiaoQianApp : BaseApplication() {

  /**
   * Fully qualified class names instantiated by reflection in onCreate; each class needs a public
   * no-argument constructor and must implement IComponentApp.
   */
  private val componentClassNames = arrayOf(
    "com.cymerio.log.RemoteLogApp",
    "com.cymerio.report.UmengReportApp",
    "com.cymerio.crash.BuglyCrashApp",
    "com.cymerio.auth.AuthApp",
    "com.cymerio.track.OpenInstallApp",
    "com.cymerio.push.PushApp",
    "com.cymerio.feedback.AliFeedbackApp"
  )

  /**
   * Built together with the application object, so WxPlatformApp already has its app id set before
   * any of its lifecycle calls run.
   */
  private val builtinApps: Array<IComponentApp> = arrayOf(
    WxPlatformApp().also { WxPlatformApp.setAppId("YOUR_WX_APP_ID") },
    AppMainModule()
  )

  /**
   * Stays empty until onCreate fills it, so delayed or terminate calls made earlier reach no
   * component modules.
   */
  private var componentApps: List<IComponentApp> = emptyList()

  override fun runDelayTask() {
    preInit(this)
    componentApps.map { it.onDelayCreate(this) }
    builtinApps.map { it.onDelayCreate(this) }
  }

  // Hook run before delayed component initialisation; nothing to do here.
  fun preInit(application: Application) {
  }

  override fun getLifecycleCallbacks(): Application.ActivityLifecycleCallbacks {
    return object : Application.ActivityLifecycleCallbacks {
      override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
      ) {
        // Runs on every activity creation and depends on ARouter having been initialised, which
        // AppMainModule does during application onCreate.
        ARouter.getInstance()
          .navigation(IPushService::class.java)
          .clearPendingPushes()
      }

      override fun onActivityStarted(
        activity: Activity
      ) = Unit

      override fun onActivityResumed(
        activity: Activity
      ) = Unit

      override fun onActivityPaused(
        activity: Activity
      ) = Unit

      override fun onActivityStopped(
        activity: Activity
      ) = Unit

      override fun onActivitySaveInstanceState(
        activity: Activity, outState: Bundle
      ) = Unit

      override fun onActivityDestroyed(
        activity: Activity
      ) = Unit

    }
  }

  override fun isDebuggable(): Boolean {
    return isDebuggable(this)
  }

  /**
   * onCreate calls this before any module is created, so module code that uses RxJava already runs
   * with these hooks.
   */
  fun initRxJava() {
    RxJavaPlugins.setErrorHandler(ErrorHandler)
    RxJavaPlugins.setIoSchedulerHandler(IoSchedulerFunction)
  }

  private object ErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
      // In debug builds an otherwise undeliverable RxJava error becomes a crash; in other builds
      // it is only logged.
      if (RuntimeInfo.debug) throw RuntimeException("RxJava default error $e rethrows")
      KLog.instance.error("RxJava", "RxJava default error handler catches exception, log only", e)
    }
  }

  private object RejectionHandler : RejectedExecutionHandler {
    override fun rejectedExecution(runnable: Runnable, executor: ThreadPoolExecutor?) {
      // Hand rejected tasks over to the shared executor unless the pool is shut down
      if (executor != null && !executor.isShutdown) {
        TaskExecutor.execute(runnable)
      }
    }
  }

  private object IoSchedulerFunction : Function<Scheduler, Scheduler> {
    override fun apply(it: Scheduler): Scheduler {
      val threadFactory = RxThreadFactory("RxMango-io")
      // The pool has no core threads, no thread limit and a direct-handoff queue. A task reuses an
      // idle thread or starts a new one, and threads that stay idle for 60 seconds end.
      val executor = ThreadPoolExecutor(
        0,
        Int.MAX_VALUE,
        60,
        TimeUnit.SECONDS,
        SynchronousQueue(),
        threadFactory,
        RejectionHandler
      )

      return Schedulers.from(
        executor
      )
    }
  }


  override fun onCreate() {
    super.onCreate()

    initRxJava()
    // A missing class, a failing constructor or a class that is not an IComponentApp throws here
    // and stops startup.
    componentApps = componentClassNames.map { Class.forName(it).newInstance() as IComponentApp }

    // Component modules run first, so ARouter, which AppMainModule initialises, is not yet set up
    // while they run onCreate.
    componentApps.map { it.onCreate(this) }
    builtinApps.map { it.onCreate(this) }


    // isLogin() is called only when ARouter returns a login service; a null lookup skips it.
    ARouter.getInstance().navigation(ILoginService::class.java)?.run {
      isLogin()
    }

  }

  override fun onTerminate() {
    super.onTerminate()
    // Modules shut down in the reverse of their onCreate order, built-in modules first.
    builtinApps.map { it.onTerminate() }
    componentApps.map { it.onTerminate() }
  }
}
