/*
 * Holds the uid, scene, trace and IMEI values attached to share reports, and makes them
 * Parcelable. writeToParcel writes the five strings and the Parcel constructor reads them back in
 * the same order. Omitted arguments take defaults when the object is built: the last login uid,
 * the IMEI, or empty strings.
 */
package com.cymerio.component.share

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.device.PhoneUtils
import com.cymerio.framework.lang.empty

@Keep
data class RecData(
        val uid: String = LoginUtil.lastUid.toString(),
        val sceneid: String = String.empty(),
        val traceid: String = String.empty(),
        val traceinfo: String = String.empty(),
        val imei: String = PhoneUtils.getImeiSafe()
) : Parcelable {
    /**
     * A null read becomes an empty string, so a restored RecData never holds null fields.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: ""
    )

    /**
     * The write order must match the read order in the Parcel constructor, or fields end up
     * swapped on restore.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uid)
        dest.writeString(sceneid)
        dest.writeString(traceid)
        dest.writeString(traceinfo)
        dest.writeString(imei)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecData> = object : Parcelable.Creator<RecData> {
            override fun createFromParcel(source: Parcel): RecData = RecData(source)
            override fun newArray(size: Int): Array<RecData?> = arrayOfNulls(size)
        }
    }
}
