/*
 * Keeps popup flags, popup and daily-login timestamps, and a per-day count in the "system_setting"
 * preferences through SPUtils. The count has a paired time key. Reads and updates check that time
 * against today with isTodayMillis and start over from 0, or from 1 on increment, when it belongs
 * to another day. The aliases at the end forward to these methods under other names.
 */
package com.cymerio.qassistant.utils

import com.cymerio.framework.commonutil.SPUtils
import com.cymerio.framework.time.isTodayMillis

object SystemUtil {

    private var prefsName = "system_setting"

    fun isPopupShown(popupId: String): Boolean {
        return SPUtils.getInstance(prefsName).getBoolean(popupId, false)
    }

    fun isDailyLoginToday(): Boolean {
        // The stored time, or 0 when none was saved, is checked against today.
        return SPUtils.getInstance(prefsName).getLong("dailyLoginTime", 0L).isTodayMillis()
    }

    fun markPopupShown(popupId: String) {
        SPUtils.getInstance(prefsName).putBoolean(popupId, true)
    }

    fun recordPopupTime(popupId: String) {
        // isPopupToday reads this same key back.
        SPUtils.getInstance(prefsName).putLong(popupId,System.currentTimeMillis())
    }

    fun recordDailyLogin() {
        SPUtils.getInstance(prefsName).putLong("dailyLoginTime",System.currentTimeMillis())
    }
    fun savePyqNum(num: Int){
        SPUtils.getInstance(prefsName).putInt("confirm_pyq_num", num)
        // Stamping the time now makes the saved value count as today's.
        SPUtils.getInstance(prefsName).putLong("confirm_pyq_num_time",System.currentTimeMillis())
    }
    fun decrementPyqNum() {
        val isToday = SPUtils.getInstance(prefsName).getLong("confirm_pyq_num_time",0L).isTodayMillis()
        // A count from an earlier day is zeroed first, so the decrement then leaves it at 0, and
        // its time key stays as it was.
        if (!isToday){
            SPUtils.getInstance(prefsName).putInt("confirm_pyq_num", 0)
        }
        val pyqNum = SPUtils.getInstance(prefsName).getInt("confirm_pyq_num",0)
        // The count never drops below 0.
        if (pyqNum > 0){
            SPUtils.getInstance(prefsName).putInt("confirm_pyq_num",pyqNum - 1)
        }
    }

    fun incrementPyqNum() {
        val isToday = SPUtils.getInstance(prefsName).getLong("confirm_pyq_num_time",0L).isTodayMillis()
        // Example: a count of 2 saved today becomes 3, while one saved on an earlier day restarts
        // at 1.
        if (isToday){
            val pyqNum = SPUtils.getInstance(prefsName).getInt("confirm_pyq_num",0)
            SPUtils.getInstance(prefsName).putInt("confirm_pyq_num",pyqNum + 1)
        }else{
            SPUtils.getInstance(prefsName).putInt("confirm_pyq_num",1)
        }
        SPUtils.getInstance(prefsName).putLong("confirm_pyq_num_time",System.currentTimeMillis())
    }

    fun isPopupToday(popupId: String): Boolean {
        val isToday = SPUtils.getInstance(prefsName).getLong(popupId,0L).isTodayMillis()
        return isToday
    }


    /**
     * 返回当天记录的朋友圈条数，不是当天则清零
     */
    fun getPyqNum(): Int{
        val isToday = SPUtils.getInstance(prefsName).getLong("confirm_pyq_num_time",0L).isTodayMillis()
        if (isToday){
            return SPUtils.getInstance(prefsName).getInt("confirm_pyq_num",0)
        }
        // A stale count is also written back as 0, so this getter changes stored state.
        SPUtils.getInstance(prefsName).putInt("confirm_pyq_num", 0)
        return 0
    }

    // The names the task screens and the tip service call these by.
    fun isFlagSet(popupId: String) = isPopupShown(popupId)
    fun setFlag(popupId: String) = markPopupShown(popupId)
    fun isKeySaved(popupId: String) = isPopupShown(popupId)
    fun saveKey(popupId: String) = markPopupShown(popupId)
    fun isServiceRunning() = isDailyLoginToday()
    fun startService() = recordDailyLogin()
    fun setTaskCount(num: Int) = savePyqNum(num)
    fun getTaskCount() = getPyqNum()
    /**
     * resetTimer and hideTip forward to the decrement and increment of the count.
     */
    fun resetTimer() = decrementPyqNum()
    fun hideTip() = incrementPyqNum()
}
