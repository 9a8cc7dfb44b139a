/*
 * Tracks, per user, when the featured-hot and today-hot lists were last refreshed, and decides
 * whether they should load again. Timestamps live in CommonPref under a key built from the list
 * name and LoginUtil.getLastUid(); callers mark a refresh after loading and check due or stale
 * before the next load. Debug builds replace the fixed intervals with the refresh_time preference,
 * read in seconds with a default of 60.
 */
package com.cymerio.seeding.ui.material.utils

import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.CommonPref
import com.cymerio.framework.time.isTodayMillis

object RefreshUtil {

    /**
     * Applies the 15-minute rule, while isFeaturedHotStale reads the same key but applies the
     * same-day one-hour rule.
     */
    fun isFeaturedHotDue(): Boolean {
        val lastRefresh =
            CommonPref.getInstance()
                .getLongOrDefault("featured_hot-${LoginUtil.getLastUid()}", -1)
        KLog.debug("RefreshUtil", "featured_hot-${LoginUtil.getLastUid()}--$lastRefresh")
        return isRefreshDue(lastRefresh)
    }

    fun isFeaturedHotStale(): Boolean {
        val lastRefresh =
            CommonPref.getInstance()
                .getLongOrDefault("featured_hot-${LoginUtil.getLastUid()}", -1)
        KLog.debug("RefreshUtil", "featured_hot-${LoginUtil.getLastUid()}--$lastRefresh")
        return isCacheExpired(lastRefresh)
    }

    fun markFeaturedHotRefreshed() {
        CommonPref.getInstance()
            .setLong(
                "featured_hot-${LoginUtil.getLastUid()}",
                System.currentTimeMillis()
            )
    }


    fun isTodayHotStale(): Boolean {
        val lastRefresh =
            CommonPref.getInstance()
                .getLongOrDefault("today_hot-${LoginUtil.getLastUid()}", -1)
        KLog.debug("RefreshUtil", "today_hot-${LoginUtil.getLastUid()}--$lastRefresh")
        return isCacheExpired(lastRefresh)
    }

    fun markTodayHotRefreshed() {
        CommonPref.getInstance()
            .setLong("today_hot-${LoginUtil.getLastUid()}", System.currentTimeMillis())
    }

    /**
     * Seconds are truncated separately before subtracting. The -1 default becomes 0 after
     * division, so the elapsed value equals the current epoch seconds, far above 900, and a list
     * that was never marked counts as due.
     */
    fun isRefreshDue(lastRefresh: Long): Boolean {
        return if (RuntimeInfo.debug) {
            val refreshTime = CommonPref.getInstance().getIntOrDefault("refresh_time", 60)
            System.currentTimeMillis() / 1000 - lastRefresh / 1000 >= refreshTime
        } else {
            System.currentTimeMillis() / 1000 - lastRefresh / 1000 >= 15 * 60
        }
    }

    // A missing or pre-today timestamp always counts as expired
    fun isCacheExpired(lastRefresh: Long): Boolean {
        return if (lastRefresh != -1L && isTodayMillis(lastRefresh)) {
            if (RuntimeInfo.debug) {
                val refreshTime = CommonPref.getInstance().getIntOrDefault("refresh_time", 60)
                System.currentTimeMillis() / 1000 - lastRefresh / 1000 >= refreshTime
            } else {
                // Example: refreshed at 10:00:00 today, the check stays false through 10:59:59
                // (3599 s) and turns true at 11:00:00 (3600 s).
                System.currentTimeMillis() / 1000 - lastRefresh / 1000 >= 60 * 60
            }
        } else {
            true
        }
    }
}
