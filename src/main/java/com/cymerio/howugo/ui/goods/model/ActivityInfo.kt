/*
 * Models a promotional activity for a goods item, sent between components as a Parcelable. It
 * derives display values from the raw fields: a countdown, price strings, a start-time label, and
 * a title parsed lazily from the extMap JSON. initObject must run before remainSeconds means
 * anything. localEndSeconds and ext are declared in the class body, so they are neither parcelled
 * nor part of data-class equality, and an unparcelled copy starts with localEndSeconds at 0.
 */
package com.cymerio.howugo.ui.goods.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.lang.empty
import com.cymerio.howugo.utils.dayOffsetFromToday
import com.cymerio.howugo.utils.formatDisplayTime
import java.util.Calendar
import kotlin.math.max

@Keep
data class ActivityInfo constructor(
    val type: Int,
    val id: Int,
    val state: Int,        // 1:"ready",2:"start"
    val remainTtl: Long,  // 距离结束的剩余秒数
    val actPrice: Int,    // 活动价格 unit-分
    val originalPrice: Int,
    val startTs: Long,
    val endTs: Long,
    val isCollect: Int,
    val extMap: String?,
    val subType: Int
) : Parcelable {

    /**
     * Holds an epoch time in milliseconds, set by initObject. While it is 0, remainSeconds returns
     * 0.
     */
    @JvmField
    var localEndSeconds: Long = 0

    /**
     * Caches the parsed extMap. A failed parse leaves it null, so parsing is retried on every
     * access.
     */
    private var ext: ExtMap? = null

    val fixedPriceTitle: String get() {
        if (extMap.isNullOrBlank()) return String.empty
        if (ext == null) {
            ext = try {
                GsonUtils.fromJson(extMap, ExtMap::class.java)
            } catch (e: Exception) {
                null
            }
        }
        // Returns an empty string when the JSON could not be parsed.
        return ext?.getTitle() ?: ""
    }

    val fixedPriceTitle2: String get() {
        val title = fixedPriceTitle
        // Every occurrence of the prefix is removed before one is added at the front, so a title
        // that already starts with it does not get it twice.
        val newTitle = title.replace("任选",String.empty)
        return "任选$newTitle"
    }

    val remainSeconds: Long get() {
        // Adding 500 ms rounds to the nearest second: 1,499 ms left gives 1 and 1,500 ms gives 2.
        // After the end time the value goes negative and is clamped to 0.
        val remain = (localEndSeconds - System.currentTimeMillis() + 500) / 1000
        return max(0L, remain)
    }

    fun initObject() {
        // remainTtl is in seconds, so it is scaled to milliseconds and anchored to the device
        // clock at the moment of this call.
        localEndSeconds = System.currentTimeMillis() + 1000 * remainTtl
    }

    val isEnable get() = type == 5
    val isFixedPrice get() = type == 8
    val isProcessing get() = state == 2
    val isReadyStart get() = state == 1

    fun activityPrice(): CharSequence = formatPriceWithPrefix(actPrice)
    fun originPrice(): CharSequence = "即将恢复 ${formatPriceWithPrefix(originalPrice)}"

    /**
     * startTs is in seconds. The short label is used unless fullDate is requested and the start is
     * more than two days away.
     */
    fun readyTimeSpan(fullDate: Boolean = false): String {
        // 是否大于两天
        return if (!fullDate || (startTs * 1000).dayOffsetFromToday() <= 2) {
            "${(startTs * 1000).formatDisplayTime()}开抢"
        } else {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = startTs * 1000
            "%02d月%02d日\n%02d:%02d开抢".format(
                calendar[Calendar.MONTH] + 1,
                calendar[Calendar.DAY_OF_MONTH],
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
            )
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any field change must update
     * both.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readLong(),
        source.readInt(),
        source.readInt(),
        source.readLong(),
        source.readLong(),
        source.readInt(),
        source.readString(),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeInt(id)
        dest.writeInt(state)
        dest.writeLong(remainTtl)
        dest.writeInt(actPrice)
        dest.writeInt(originalPrice)
        dest.writeLong(startTs)
        dest.writeLong(endTs)
        dest.writeInt(isCollect)
        dest.writeString(extMap)
        dest.writeInt(subType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityInfo> = object : Parcelable.Creator<ActivityInfo> {
            override fun createFromParcel(source: Parcel): ActivityInfo {
                return ActivityInfo(source)
            }

            override fun newArray(size: Int): Array<ActivityInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
