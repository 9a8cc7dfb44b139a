package com.cymerio.http

abstract class IHostProvider {

    protected abstract fun getTestHost():String

    protected abstract fun getReleaseHost():String


    /**
     * Env 1 selects the test host; every other value selects release.
     */
    fun getHost():String{
       return if (EnvSetting.getEnv() == 1){
            getTestHost()
       } else {
           getReleaseHost()
       }
    }
}
