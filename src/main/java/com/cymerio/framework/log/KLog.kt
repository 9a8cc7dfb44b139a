/*
 * Routes log calls either to an installed ILog or, when none is set, to android.util.Log. The
 * format string and arguments reach the ILog unformatted, while the fallback path formats them
 * itself. The short methods i, d, w, v, log and e only forward to the full-named methods. A logger
 * installed with setLogger replaces the fallback for every later call.
 */
package com.cymerio.framework.log

import android.util.Log

object KLog {
    /**
     * While this is null, every call uses android.util.Log directly.
     */
    private var logger: ILog? = null
    fun setLogger(log: ILog) {
        logger = log
    }

    fun getLogger(): KLog = this

    fun info(category: String, msgFmt: String, vararg vals: Any?) {
        if (logger == null) {
            // String.format runs only when arguments are given. A message with a literal '%' and
            // no arguments is therefore logged as is and cannot fail formatting.
            if (vals.isNotEmpty()) {
                Log.i(category, String.format(msgFmt, *vals))
            } else {
                Log.i(category, msgFmt)
            }
        } else {
            logger?.info(category, msgFmt, *vals)
        }
    }

    fun verbose(category: String, msgFmt: String, vararg vals: Any?) {
        if (logger == null) {
            if (vals.isNotEmpty()) {
                Log.v(category, String.format(msgFmt, *vals))
            } else {
                Log.v(category, msgFmt)
            }
        } else {
            logger?.verbose(category, msgFmt, *vals)
        }
    }

    fun warn(category: String, msgFmt: String, vararg vals: Any?) {
        if (logger == null) {
            if (vals.isNotEmpty()) {
                Log.w(category, String.format(msgFmt, *vals))
            } else {
                Log.w(category, msgFmt)
            }
        } else {
            logger?.warn(category, msgFmt, *vals)
        }
    }


    fun error(category: String, msg: String, e: Throwable?) {
        if (logger == null) {
            // With a null throwable, the message gets a trailing " null".
            Log.e(category, "$msg $e")
        } else {
            logger?.error(category, msg, e)
        }
    }

    fun debug(category: String, msgFmt: String, vararg vals: Any?) {
        if (logger == null) {
            if (vals.isNotEmpty()) {
                Log.d(category, String.format(msgFmt, *vals))
            } else {
                Log.d(category, msgFmt)
            }
        } else {
            logger?.debug(category, msgFmt, *vals)
        }
    }

    @JvmField
    val instance: KLog = this

    fun i(category: String, msgFmt: String, vararg vals: Any?) = info(category, msgFmt, *vals)

    fun d(category: String, msgFmt: String, vararg vals: Any?) = debug(category, msgFmt, *vals)

    fun w(category: String, msgFmt: String, vararg vals: Any?) = warn(category, msgFmt, *vals)

    fun v(category: String, msgFmt: String, vararg vals: Any?) = verbose(category, msgFmt, *vals)

    fun log(category: String, msgFmt: String, vararg vals: Any?) = info(category, msgFmt, *vals)

    fun e(category: String, msg: String, e: Throwable? = null) = error(category, msg, e)
}
