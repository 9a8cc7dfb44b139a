/*
 * Models one saved user address: the location data is kept as a JSON string in addr, next to the
 * contact name, phone, zipcode and a default flag. The address and title views parse that string
 * each time they are read. protoStr rebuilds it as JSON with id, name and phone merged in. update
 * copies another instance's editable fields into this one, and the class is Parcelable so it can
 * be passed between Android components.
 */
package com.cymerio.component.address.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.lang.empty
import org.json.JSONException
import org.json.JSONObject

/**
 * 用户地址
 *
 * @property isdefault 是否默认地址
 * @property address 地址协议
 * @property protoStr 地址协议字符串
 * @property addressTitle 地址显示标题
 * @property detailsAddress 地址明细
 * @property contactName 联系人姓名
 * @property contactPhone 联系人电话
 * @property contactTitle 联系人标题
 */
@Keep
data class UserAddress(
    val id: Long = 0,
    val uid: String = "0",
    private var addr: String = String.empty(),// 地址协议 JSON
    private var name: String = String.empty(),
    val type: Int = 0,
    private var phone: String = String.empty(),
    private var zipcode: String = String.empty(),
    private var isdefault: Boolean = false
) : Parcelable {
    /**
     * Parsed with Gson on every read. If the parse throws, AddressProto.empty is returned, so bad
     * JSON never reaches callers through this property.
     */
    val address: AddressProto
        get() = try {
            GsonUtils.instance.fromJson(
                addr,
                AddressProto::class.java
            )
        } catch (ex: Exception) {
            AddressProto.empty
        }

    /**
     * This title and the two views below each read address, so each read parses addr again.
     */
    val addressTitle: String
        get() = address.showTitle

    val addressDetail: String
        get() = address.detail

    val detailsAddress: String
        get() = address.showDetailTitle


    var isDefault: Boolean
        get() = isdefault
        set(value) {
            isdefault = value
        }


    /**
     * Unlike address, a malformed addr throws JSONException here. Any existing id, name or phone
     * keys in the JSON are overwritten by the field values.
     */
    val protoStr: String
        @get:Throws(JSONException::class)
        get() {
            val protoObj = JSONObject(addr)
            protoObj.put("id", id)
            protoObj.put("name", name)
            protoObj.put("phone", phone)
            return protoObj.toString()
        }

    /**
     * Leaves id, uid and type unchanged. The copied fields are data-class constructor properties,
     * so equals and hashCode change after this call, which matters for instances held in
     * hash-based collections.
     */
    fun update(address: UserAddress) {
        addr = address.addr
        name = address.name
        phone = address.phone
        zipcode = address.zipcode
        isdefault = address.isdefault
    }

    val contactName: String
        get() = name

    val contactPhone: String
        get() = phone

    val contactTitle: String
        get() = "$name $phone"

    /**
     * Reads values in exactly the order writeToParcel writes them, and null strings become "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(uid)
        dest.writeString(addr)
        dest.writeString(name)
        dest.writeInt(type)
        dest.writeString(phone)
        dest.writeString(zipcode)
        // The boolean is stored as a byte, 1 or 0. It is read back as true for any non-zero byte.
        dest.writeByte(if (isdefault) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserAddress> {
        override fun createFromParcel(parcel: Parcel): UserAddress {
            return UserAddress(parcel)
        }

        override fun newArray(size: Int): Array<UserAddress?> {
            return arrayOfNulls(size)
        }
    }
}
