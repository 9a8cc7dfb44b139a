/*
 * A goods entry that Gson fills through the @SerializedName keys and that travels between Android
 * components as a Parcelable. The secondary constructor reads fields in the order writeToParcel
 * writes them, and CREATOR sends all unparcelling through that constructor. equals and hashCode
 * cover all seven properties, including the mutable price, salary, extra and highPrice.
 */
package com.cymerio.seeding.ui.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cymerio.component.seeding.SpuExtra

class GoodsModel(
    @SerializedName("spuid") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("turnurl") val urls: String,
    var price: Int = 0,
    var salary: Int = 0,
    var extra: SpuExtra? = null,
    var highPrice: Int = 0
) : Parcelable {
    /**
     * Reads the three strings, then price, salary, extra and highPrice. A null string becomes
     * empty, and extra may come back null.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readInt(),
        source.readInt(),
        source.readParcelable<SpuExtra>(SpuExtra::class.java.classLoader),
        source.readInt()
    )

    // First entry of the comma-separated url list, or empty
    val imageUrl: String
        get() = urls.split(",").firstOrNull() ?: ""

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(id)
        writeString(name)
        writeString(urls)
        writeInt(price)
        writeInt(salary)
        // extra may be null; writeParcelable records a null marker, and readParcelable turns it
        // back into null.
        writeParcelable(extra, 0)
        writeInt(highPrice)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GoodsModel) return false
        return id == other.id
                && name == other.name
                && urls == other.urls
                && price == other.price
                && salary == other.salary
                && extra == other.extra
                && this.highPrice == other.highPrice
    }

    /**
     * Combines the same fields that equals compares, with multiplier 31, so equal objects get
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + urls.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + salary.hashCode()
        // extra is nullable, and Kotlin's nullable hashCode gives 0 for null, so a missing extra
        // still hashes.
        result = 31 * result + extra.hashCode()
        result = 31 * result + highPrice.hashCode()
        return result
    }

    override fun toString(): String {
        return "GoodsModel(id=$id, name=$name, urls=$urls, price=$price, salary=$salary, extra=$extra, highPrice=$highPrice)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoodsModel> = object : Parcelable.Creator<GoodsModel> {
            override fun createFromParcel(source: Parcel): GoodsModel {
                return GoodsModel(source)
            }

            override fun newArray(size: Int): Array<GoodsModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
