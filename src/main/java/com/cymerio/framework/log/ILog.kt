/*
 * The logging sink KLog forwards to: four levels take a format string and arguments, and error
 * takes a message with a throwable.
 */
package com.cymerio.framework.log

interface ILog {

    fun warn(category: String, msgFmt: String, vararg vals: Any?)

    fun info(category: String, msgFmt: String, vararg vals: Any?)

    fun debug(category: String, msgFmt: String, vararg vals: Any?)

    fun verbose(category: String, msgFmt: String, vararg vals: Any?)

    fun error(category: String, msg: String, e: Throwable?)
}
