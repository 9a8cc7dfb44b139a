/*
 * A Parcelable record of a recruiter's id, wcId and name. All three are written as strings, and
 * they are read back in the same order.
 */
package com.cymerio.qassistant.openinstall.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AgentRecruiter(
    val id: String,
    val wcId: String,
    val name: String
) : Parcelable {
    /**
     * Fields are read in the order writeToParcel writes them. A null string is read as "", so
     * changing the order swaps values without failing.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(id)
            writeString(wcId)
            // Any field added later has to be written here and read in the constructor at the same
            // position.
            writeString(name)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AgentRecruiter> = object : Parcelable.Creator<AgentRecruiter> {
            override fun createFromParcel(source: Parcel): AgentRecruiter = AgentRecruiter(source)
            override fun newArray(size: Int): Array<AgentRecruiter?> = arrayOfNulls(size)
        }
    }
}
