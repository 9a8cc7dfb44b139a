/*
 * Singleton whose instance returns itself and whose feature level is constant.
 */
package com.cymerio.api

object AppFeature {

    val instance: AppFeature
        get() = this

    fun getFeatureLevel():Int {
        return 31
    }
}
