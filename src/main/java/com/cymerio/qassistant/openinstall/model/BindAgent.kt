/*
 * Holds an agent and its recruiter details so Android can pass it between components as a Parcel.
 * Fields are written and read back in the same fixed order.
 */
package com.cymerio.qassistant.openinstall.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class BindAgent(val agentId:String, val agentName:String, val recruiters:List<AgentRecruiterDetail>):Parcelable{

    /**
     * Reads fields in the order writeToParcel writes them. A null string becomes empty, but a null
     * recruiter list throws.
     */
    constructor(source: Parcel) : this(
            source.readString()?:"",
            source.readString()?:"",
            source.createTypedArrayList(AgentRecruiterDetail.CREATOR)!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest){
        writeString(agentId)
        writeString(agentName)
        writeTypedList(recruiters)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BindAgent> = object : Parcelable.Creator<BindAgent> {
            override fun createFromParcel(source: Parcel): BindAgent = BindAgent(source)
            override fun newArray(size: Int): Array<BindAgent?> = arrayOfNulls(size)
        }
    }
}
