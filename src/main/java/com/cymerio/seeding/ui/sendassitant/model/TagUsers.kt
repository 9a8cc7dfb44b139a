/*
 * A parcelable user record holding an id, a name and a tags string, rebuilt from a Parcel in the
 * same field order that writeToParcel writes. Equality and hashing look only at id and name, so
 * two users that differ only in tags count as the same user in sets and maps.
 */
package com.cymerio.seeding.ui.sendassitant.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.cymerio.framework.lang.empty

@Keep
data class TagUsers(val id: String, val name: String, val tags: String = String.empty()) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TagUsers> = object : Parcelable.Creator<TagUsers> {
            override fun createFromParcel(source: Parcel): TagUsers = TagUsers(source)
            override fun newArray(size: Int): Array<TagUsers?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads id, name and tags in the order writeToParcel writes them, and turns a null string into
     * "".
     */
    constructor(source: Parcel) : this(source.readString() ?: "", source.readString() ?: "", source.readString() ?: "")

    /**
     * tags is left out on purpose, and hashCode below uses the same two fields so equal users hash
     * alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) { return true }
        if (javaClass != other?.javaClass) { return false }

        other as TagUsers

        if (id != other.id) { return false }
        if (name != other.name) { return false }

        return true
    }

    /**
     * Splits on commas, so "a,b" gives ["a","b"] while an empty tags string gives [""], not an
     * empty list.
     */
    val tagList: List<String> get() = tags.split(",")

    override fun hashCode(): Int = 31 * id.hashCode() + name.hashCode()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(tags)
    }

    override fun describeContents(): Int = 0
}
