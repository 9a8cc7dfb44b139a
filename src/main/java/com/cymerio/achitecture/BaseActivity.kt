package com.cymerio.achitecture

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the app's screens: owns the queue that shows this screen's dialogs one at a time.
 */
open class BaseActivity : AppCompatActivity() {

    private var dialogOrderManager: DialogOrderManager? = null

    fun getDialogOrderManager(): DialogOrderManager {
        return dialogOrderManager ?: DialogOrderManager(supportFragmentManager).also { dialogOrderManager = it }
    }

    override fun onDestroy() {
        dialogOrderManager?.onDestroy()
        super.onDestroy()
    }
}
