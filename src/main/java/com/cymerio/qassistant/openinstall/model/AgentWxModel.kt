/*
 * Describes an agent's account and the user's binding state, and travels between components as a
 * Parcelable. writeToParcel and the Parcel constructor have to keep the same field order: one
 * string, three booleans stored as ints, then five strings. getSearchStr picks the value the
 * dialog copies.
 */
package com.cymerio.qassistant.openinstall.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AgentWxModel(
    val sellerid: String, //销售ID
    val invited: Boolean,//是否填写邀请码
    val signedAgent: Boolean,//是否已绑定代理
    val addedAgentWx: Boolean,//是否添加了代理微信
    val wxWcId: String, //代理微信WCid
    val wxNickName: String,  //代理微信昵称
    val wxHeadUrl: String,  //代理微信头像
    val agentName: String,  //代理名称
    val phone: String  //代理手机
) : Parcelable {
    /**
     * Returns wxWcId when it is non-blank and lacks the "wxid_" prefix, and phone otherwise. For
     * example, "abc" returns "abc", while "wxid_1" or a blank wxWcId returns phone.
     */
    fun getSearchStr() : String {
        if (wxWcId.isNotBlank() && !wxWcId.startsWith("wxid_")){
            return wxWcId
        }
        return phone
    }

    /**
     * Booleans come back true only when the stored int is 1, so any other value reads as false. A
     * null string becomes "".
     */
    constructor(source: Parcel):this(
        source.readString() ?: "",
        1 == source.readInt(),
        1 == source.readInt(),
        1 == source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: ""
    )
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(sellerid)
        writeInt((if (invited) 1 else 0))
        writeInt((if (signedAgent) 1 else 0))
        writeInt((if (addedAgentWx) 1 else 0))
        writeString(wxWcId)
        writeString(wxNickName)
        writeString(wxHeadUrl)
        writeString(agentName)
        writeString(phone)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AgentWxModel> = object : Parcelable.Creator<AgentWxModel> {
            override fun createFromParcel(source: Parcel): AgentWxModel = AgentWxModel(source)
            override fun newArray(size: Int): Array<AgentWxModel?> = arrayOfNulls(size)
        }
    }
}
