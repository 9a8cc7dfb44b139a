/*
 * Base Application that installs MultiDex and fills RuntimeInfo in attachBaseContext, so both are
 * ready before any onCreate runs. It holds the system font scale at 1.0, runs one delayed task
 * after start, and tracks activities through a lifecycle callback it registers itself. That
 * callback writes the activity lists and resumedActivity on the main thread. showDialogFragment
 * reads them in a main-thread post, so reads and writes happen on the same thread.
 */
package com.cymerio.achitecture

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.multidex.MultiDex
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.framework.process.ProcessUtils

private const val TAG = "BaseApplication"

abstract class BaseApplication : Application() {

    /**
     * Main-looper handler, used both for the delayed task and to move dialog display onto the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set on resume and cleared on pause only when the paused activity is the one stored, so a
     * pause of a different activity leaves it alone.
     */
    private var resumedActivity: Activity? = null
    /**
     * Activities between onCreate and onDestroy in creation order; the last one is the newest,
     * which showDialogFragment falls back to.
     */
    private val createdActivities = mutableListOf<Activity>()
    /**
     * Activities between onStart and onStop; hasStartedActivities reads its size.
     */
    private val startedActivities = mutableListOf<Activity>()

    abstract fun isDebuggable(): Boolean

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex.install must run this early, before classes from secondary dex files are used.
        MultiDex.install(this)
        initRuntimeInfo()
    }

    private fun initRuntimeInfo() {
        with(RuntimeInfo) {
            setAppContext(this@BaseApplication)
            packageName = this@BaseApplication.packageName
            processName = ProcessUtils.getProcessName() ?: ""
            // isDebuggable is called from attachBaseContext, so an override must not rely on
            // anything set up in onCreate.
            isDebug = isDebuggable()
            // True only when the process name equals the package name. For example, "a.b" against
            // "a.b:push" gives false. A null process name becomes "", which also gives false.
            enableLog = RuntimeInfo.packageName == RuntimeInfo.processName
        }
    }

    open fun hasStartedActivities(): Boolean = startedActivities.size > 0

    override fun getResources(): Resources {
        val res = super.getResources()
        val config = res.configuration
        // Any scale other than 1.0, for example 1.3, makes the whole configuration be replaced
        // with a default one, not only its fontScale field.
        if (config.fontScale != 1.0f) {
            val newConfig = Configuration()
            newConfig.setToDefaults()
            res.updateConfiguration(newConfig, res.displayMetrics)
        }
        return res
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.fontScale != 1.0f) {
            // Reading resources goes through the getResources override above, which resets the
            // scale before super dispatches the change.
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()
        // Runs once, getDelayTaskMillis after onCreate (5000 ms by default), on the main thread.
        mainHandler.postDelayed({
            KLog.debug(TAG, "start delay task")
            runDelayTask()
        }, getDelayTaskMillis())
        // The subclass callbacks are registered before the tracking callbacks below.
        if (getLifecycleCallbacks() != null) {
            registerActivityLifecycleCallbacks(getLifecycleCallbacks())
        }
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {

            override fun onActivityPaused(activity: Activity) {
                KLog.info(TAG, "onActivityPaused $activity")
                if (resumedActivity == activity) {
                    resumedActivity = null
                }
            }

            override fun onActivityStarted(activity: Activity) {
                startedActivities.add(activity)
                KLog.info(TAG, "onActivityStarted $activity")
            }

            override fun onActivityDestroyed(activity: Activity) {
                createdActivities.remove(activity)
                KLog.info(TAG, "onActivityDestroyed $activity")
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                KLog.info(TAG, "onActivitySaveInstanceState $activity")
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities.remove(activity)
                KLog.info(TAG, "onActivityStopped $activity")
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                createdActivities.add(activity)
                KLog.info(TAG, "onActivityCreated $activity")
            }

            override fun onActivityResumed(activity: Activity) {
                KLog.info(TAG, "onActivityResumed $activity")
                resumedActivity = activity
            }

        })
    }

    open fun getLifecycleCallbacks(): ActivityLifecycleCallbacks? = null

    abstract fun runDelayTask()

    open fun getDelayTaskMillis(): Long = 5000L

    open fun getCreatedActivityCount(): Int = createdActivities.size

    open fun showDialogFragment(dialogFragment: BaseDialogFragment) {
        // Answers come off the main thread, and may come before the screen that asked (then the
        // newest created one) is resumed: the dialog goes to that screen's dialog queue, on the
        // main thread. A DialogFragment needs an AppCompatActivity's supportFragmentManager that
        // has not saved its state; without one, the dialog is dropped and only logged.
        mainHandler.post {
            // Uses the resumed activity, or else the newest created one. The safe cast gives null
            // when that activity is not an AppCompatActivity.
            val activity = (resumedActivity ?: createdActivities.lastOrNull()) as? AppCompatActivity
            when {
                // Committing a fragment transaction after the state is saved throws
                // IllegalStateException, so this case only logs.
                activity == null || activity.supportFragmentManager.isStateSaved ->
                    KLog.warn(TAG, "no screen whose state is not saved to show the dialog on")
                // A BaseActivity passes the dialog to its order manager instead of showing it
                // directly.
                activity is BaseActivity -> activity.getDialogOrderManager().show(dialogFragment)
                else -> dialogFragment.show(activity.supportFragmentManager)
            }
        }
    }

}
