package com.cymerio.http

/**
 * ClientType is kept only in source and can annotate only parameters, so nothing checks it at
 * runtime.
 */
object Constants {
    /**
     * Marks an Int that names one of OkHttpClientProvider's shared clients (0 is the default one).
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    annotation class ClientType
}
