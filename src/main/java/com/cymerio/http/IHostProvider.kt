package com.cymerio.http

abstract class IHostProvider {

    protected abstract fun getTestHost():String

    protected abstract fun getReleaseHost():String


    /**
     * Env 1 selects the test host; every other value selects release. HostOverride, when set,
     * points the chosen host at its server.
     */
    fun getHost():String{
       return HostOverride.apply(if (EnvSetting.getEnv() == 1){
            getTestHost()
       } else {
           getReleaseHost()
       })
    }
}
