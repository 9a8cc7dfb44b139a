/*
 * Describes a stage popup: whether it should show, its type and its code. It is Parcelable so it
 * can travel in fragment arguments. writeToParcel and the Parcel constructor must use the same
 * field order: string, then type, then code.
 */
package com.cymerio.qassistant.ui.level.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class StagePopupsResponse(
    var shouldPopUp: String,
    val type: Int,
    val code: Int
) : Parcelable {
    fun fixStageHasPopup() {
        // After this call, shouldShowPop returns false, so the popup counts as handled.
        shouldPopUp = "0"
    }

    val isUpgrade: Boolean
        get() = type == 1

    fun shouldShowPop(): Boolean {
        return "1" == shouldPopUp
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.shouldPopUp)
        dest.writeInt(this.type)
        dest.writeInt(this.code)
    }

    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readInt(),
        source.readInt()
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StagePopupsResponse> =
            object : Parcelable.Creator<StagePopupsResponse> {
                override fun createFromParcel(source: Parcel): StagePopupsResponse {
                    return StagePopupsResponse(source)
                }

                override fun newArray(size: Int): Array<StagePopupsResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
