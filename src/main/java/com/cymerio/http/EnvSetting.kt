/*
 * Caches the selected server environment. In debug builds it is read once from preferences; in
 * other builds it is fixed to 0. Several aliases expose the same value.
 */
package com.cymerio.http

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.pref.CommonPref

object EnvSetting {

    /**
     * -1 means not yet resolved; the first getEnv call replaces it.
     */
    private var environment = -1

    fun getEnv():Int{
        if (environment == -1){
            // only debug builds may switch environments; any non-zero preference means 1
            if (RuntimeInfo.isDebug){
                environment = CommonPref.getInstance().getInt("uri_settings")
                if (environment == 0) {
                    environment = 0
                }else {
                    environment = 1
                }
            } else {
                environment = 0
            }
        }
        return environment
    }

    fun getEnvType(): Int = getEnv()

    fun currentEnv(): Int = getEnv()

    val isRelease: Int get() = getEnv()

    /**
     * Stores the raw value in both the cache and the preference. So setEnv(2) returns 2 until
     * restart, after which a debug build reads it back as 1.
     */
    fun setEnv(env:Int){
        environment = env
        CommonPref.getInstance().setInt("uri_settings", env)
    }

    fun setEnvType(env: Int) = setEnv(env)

}
