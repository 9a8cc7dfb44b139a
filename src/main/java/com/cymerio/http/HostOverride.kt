package com.cymerio.http

/**
 * The one setting that points every base URL the app builds at another server, such as a local
 * stand-in of the backend: the system property `qassistant.host` (for instance
 * "http://127.0.0.1:8080"). Set, it replaces the scheme, host and port of a URL and keeps its
 * path; unset, the code's own hosts stand.
 */
object HostOverride {

    const val PROPERTY = "qassistant.host"

    /**
     * Matches only a scheme with its authority at the start. A URL without a scheme is returned
     * unchanged.
     */
    private val origin = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*")

    fun apply(url: String): String {
        val host = System.getProperty(PROPERTY)?.trimEnd('/')
        if (host.isNullOrEmpty()) return url
        val match = origin.find(url) ?: return url
        // A trailing slash on the property is dropped first. Everything from the path on is kept,
        // query included.
        return host + url.substring(match.range.last + 1)
    }
}
