/*
 * A Parcelable that pairs a wxAccount string with a nested AgentRecruiter. writeToParcel writes
 * the string first and then the parcelable, and the Parcel constructor reads them in that same
 * order.
 */
package com.cymerio.qassistant.openinstall.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AgentRecruiterDetail(
    val wxAccount: String,
    val base: AgentRecruiter
) :
    Parcelable {
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readParcelable<AgentRecruiter>(AgentRecruiter::class.java.classLoader)!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(wxAccount)
            // writeParcelable writes the class name together with the data, so readParcelable has
            // to be used to read it back.
            writeParcelable(base, 0)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AgentRecruiterDetail> =
            object : Parcelable.Creator<AgentRecruiterDetail> {
                override fun createFromParcel(source: Parcel): AgentRecruiterDetail =
                    AgentRecruiterDetail(source)

                override fun newArray(size: Int): Array<AgentRecruiterDetail?> = arrayOfNulls(size)
            }
    }
}
