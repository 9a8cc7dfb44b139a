/*
 * Holds a topic string and a mutable count, and can be written to and read from a Parcel. It
 * converts into the text library's TopicModel. Equality and hashing use only the topic.
 */
package com.cymerio.seeding.ui.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TopicModel(val topic: String, var count:Int = 0) : Parcelable {
    /**
     * Reads the fields in the same order that writeToParcel writes them, topic first and then
     * count; a null topic string becomes an empty string.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readInt()
    )

    fun getModel(): com.shuyu.textutillib.model.TopicModel {
        return com.shuyu.textutillib.model.TopicModel(topic, "")
    }

    /**
     * Count is ignored, so TopicModel("a", 1) equals TopicModel("a", 5), and a set keeps only one
     * of them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as TopicModel

        if (topic != other.topic) return false

        return true
    }

    override fun hashCode(): Int {
        return topic.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(topic)
        dest.writeInt(count)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TopicModel> = object : Parcelable.Creator<TopicModel> {
            override fun createFromParcel(source: Parcel): TopicModel = TopicModel(source)
            override fun newArray(size: Int): Array<TopicModel?> = arrayOfNulls(size)
        }
    }
}
