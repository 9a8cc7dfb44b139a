/*
 * Wraps an article's goods list so it can be sent in a Parcel; in JSON the list is read from the
 * key goods.
 */
package com.cymerio.seeding.ui.material.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.cymerio.component.seeding.PlantGoods

@Keep
data class ArticleContent(
    @SerializedName("goods")
    var goodsList: List<PlantGoods> = listOf()
) : Parcelable {
    /**
     * Reads back the single typed list that writeToParcel writes, so both sides must keep the same
     * order; a null list becomes an empty list.
     */
    constructor(source: Parcel) : this(
        source.createTypedArrayList(PlantGoods.CREATOR)?.toList() ?: listOf()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(goodsList)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is how Android finds a Parcelable's
         * creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ArticleContent> = object : Parcelable.Creator<ArticleContent> {
            override fun createFromParcel(source: Parcel): ArticleContent = ArticleContent(source)
            override fun newArray(size: Int): Array<ArticleContent?> = arrayOfNulls(size)
        }
    }
}
