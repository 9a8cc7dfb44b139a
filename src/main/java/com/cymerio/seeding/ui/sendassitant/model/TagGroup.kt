package com.cymerio.seeding.ui.sendassitant.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.cymerio.framework.lang.empty

@Keep
data class TagGroup(
    val tagName: String,
    var users: List<TagUsers>, var count: Int = 0
) : Parcelable {
    companion object {
        val EMPTY: TagGroup = TagGroup(String.empty(), emptyList())
        @JvmField
        val CREATOR: Parcelable.Creator<TagGroup> = object : Parcelable.Creator<TagGroup> {
            override fun createFromParcel(source: Parcel): TagGroup = TagGroup(source)
            override fun newArray(size: Int): Array<TagGroup?> = arrayOfNulls(size)
        }
    }

    /**
     * The count field is read back from the parcel after the user list. A null user list from the
     * parcel throws here.
     */
    constructor(source: Parcel) : this(source.readString() ?: "", source.createTypedArrayList(TagUsers.CREATOR)!!, source.readInt())

    /**
     * Equality and hash use only tagName, so groups with different users or counts still match in
     * sets and lookups.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) { return true }
        if (javaClass != other?.javaClass) { return false }
        other as TagGroup
        return tagName == other.tagName
    }

    val countName: String get() = "$tagName($count)"

    override fun hashCode(): Int = tagName.hashCode()

    /**
     * This compares against a fixed literal label, so renaming the "all" tag breaks this check.
     */
    fun isAllTag(): Boolean = tagName == "全部"

    /**
     * Keeps count equal to the list size. Assigning users directly leaves count stale.
     */
    fun updateUsers(users: List<TagUsers>) {
        this.users = users
        this.count = users.size
    }

    /**
     * Field order must match the Parcel constructor: tagName, then users, then count.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tagName)
        dest.writeTypedList(users)
        dest.writeInt(count)
    }

    override fun describeContents(): Int = 0
}
