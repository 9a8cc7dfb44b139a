/*
 * Lifecycle hooks a component gets from the host Application.
 */
package com.cymerio.component

import android.app.Application

interface IComponentApp {
    fun onCreate(application: Application)
    fun onDelayCreate(application: Application)
    fun onTerminate()
}
