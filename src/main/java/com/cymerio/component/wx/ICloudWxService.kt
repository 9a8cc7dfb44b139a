/*
 * ARouter provider contract for wx info and online streams, plus error and auth handlers. Only
 * observeWxInfo, observeWxOnline, handleWxError and handleWxAuth lack defaults, and every other
 * method delegates to one of them.
 */
package com.cymerio.component.wx

import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.template.IProvider
import io.reactivex.Observable

interface ICloudWxService : IProvider {
    fun observeWxInfo(): Observable<CommonRes>

    fun observeWxOnline(): Observable<Boolean>

    fun handleWxError(activity: FragmentActivity, error: Throwable): Boolean

    fun handleError(activity: FragmentActivity, error: Throwable): Boolean = handleWxError(activity, error)

    fun handleWxAuth(activity: FragmentActivity): Boolean

    /**
     * checkLogin, ensureBound, checkAvailable and checkWxAvailable all return handleWxAuth's
     * result unchanged. Overriding handleWxAuth therefore changes all four, unless one of them is
     * overridden itself.
     */
    fun checkLogin(activity: FragmentActivity): Boolean = handleWxAuth(activity)

    fun ensureBound(activity: FragmentActivity): Boolean = handleWxAuth(activity)

    fun checkAvailable(activity: FragmentActivity): Boolean = handleWxAuth(activity)

    fun checkWxAvailable(activity: FragmentActivity): Boolean = handleWxAuth(activity)
}
