/*
 * Declares an ARouter provider that supplies BindAgentInfo asynchronously, either directly or
 * parsed from an Intent.
 */
package com.cymerio.component.track

import android.content.Intent

import com.alibaba.android.arouter.facade.template.IProvider

import io.reactivex.Observable

interface ITrackService : IProvider {
    fun getBindAgentInfo(): Observable<BindAgentInfo>
    /**
     * Alias that returns the same Observable as getBindAgentInfo.
     */
    fun getAgentBindInfo(): Observable<BindAgentInfo> = getBindAgentInfo()
    fun getAgentInfoFromIntent(intent: Intent): Observable<BindAgentInfo>
}
