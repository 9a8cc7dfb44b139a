/*
 * SpuInfo holds one product's data (categories, images, services, merchant, promotion and coupons)
 * and is passed between Android components as a Parcelable. The comma-separated image URL strings
 * are split into lists again on every read. The coupon JSON is parsed lazily on first access and
 * then cached. The two service flags become localized labels through the app context. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.cymerio.howugo.ui.goods.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.lang.empty
import com.cymerio.goods.R
import com.cymerio.howugo.ui.coupon.model.CouponActive

@Keep
data class SpuInfo(
    val spuid: Int,
    val cateid1: Int = 0,
    val cateid2: Int = 0,
    val cateid3: Int = 0,
    val name: String,
    val videourl: String = String.empty,     // 视频地址
    val turnurl: String = String.empty,       // 轮播图片地址，多个逗号隔开
    val detailurl: String,   // 详情图片地址，多个逗号隔开
    val spucode: String = String.empty,        //商品编码
    val service1: Int,   //服务一，1=提供
    val service2: Int,  //服务二，1=提供
    val logistmpid: Int = 0,
    val weight: Int,
    val createtime: String = String.empty, //商品创建时间
    val updatetime: String = String.empty, //商品更新时间
    val mallid: Int,    //所属商家id
    val mallimgurl: String,
    val mallcid: String = String.empty,      //商家客服, 0=表示没有商家客服
    val mallcwx: String = String.empty,      //商家客服微信
    val status: Int,        //商品状态
    val mallname: String = String.empty,
    val actInfo: ActivityInfo?,       //促销活动，可能不存在
    val couponInfo: String? // 优惠券列表的 JSON
) : Parcelable {

    /**
     * Declared outside the constructor, so it is left out of equals, hashCode, copy and the
     * parcel; a copied or unparcelled instance decodes the JSON again.
     */
    private var couponListCache: List<CouponActive>? = null

    val couponList: List<CouponActive>
        get() {
            // decodeCouponList never returns null, so each instance parses at most once and later
            // reads reuse the cached list.
            if (couponListCache == null) {
                couponListCache = decodeCouponList()
            }
            return couponListCache!!
        }

    private fun decodeCouponList(): List<CouponActive> {
        // A null couponInfo or any parse exception gives an empty list, so malformed JSON reaches
        // callers as "no coupons" rather than as an error.
        return if (couponInfo == null) {
            emptyList()
        } else try {
            GsonUtils.parseList(couponInfo, CouponActive::class.java)
        } catch (e: Exception) {
            emptyList()
        }

    }

    // 获取详情图片列表
    val detailsImgList: List<String> get() = detailurl.split(",").filter(String::isNotEmpty)

    //获取轮播图列表
    val goodsImgList: List<String> get() = turnurl.split(",").filter(String::isNotEmpty)

    // 获取轮播图
    val goodsImgUrl: String get() = goodsImgList.run { if (isEmpty()) String.empty else first() }

    /**
     * Keeps only coupons whose type is exactly the string "3".
     */
    fun getNormalCouponList(): List<CouponActive> {
        return couponList.filter { it.type == "3" }
    }

    /**
     * Labels are concatenated with no separator; with both flags at 1 the two strings run
     * together. Any flag value other than 1 counts as not provided, and with neither flag set the
     * result is "".
     */
    val service: String
        get() {
            var service = ""
            if (service1 == 1) {
                service += RuntimeInfo.sAppContext.getString(R.string.goods_service1)
            }
            if (service2 == 1) {
                service += RuntimeInfo.sAppContext.getString(R.string.goods_service2)
            }
            return service
        }

    /**
     * Same flag rules as service, but each label is a separate element, in the order service1 then
     * service2.
     */
    val serviceList: List<String>
        get() {
            val serviceList = mutableListOf<String>()
            if (service1 == 1) {
                serviceList.add(RuntimeInfo.sAppContext.getString(R.string.goods_service1))
            }
            if (service2 == 1) {
                serviceList.add(RuntimeInfo.sAppContext.getString(R.string.goods_service2))
            }
            return serviceList.toList()
        }

    /**
     * Gives "" when neither service is provided; with both, the result is label1 + separator +
     * label2.
     */
    fun getService(separator: String): String {
        return serviceList.joinToString(separator)
    }

    /**
     * Checks only that mallcid has some non-whitespace text and is not exactly "0"; for example "
     * 0 " still counts as having online service.
     */
    fun hasOnlineServer() = mallcid.isNotBlank() && mallcid != "0"

    /**
     * The readString()!! calls assume those strings were written non-null; only actInfo and
     * couponInfo may come back null.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readParcelable<ActivityInfo>(ActivityInfo::class.java.classLoader),
        source.readString()
    )

    override fun describeContents() = 0

    /**
     * The order here defines the parcel layout; a null actInfo is written as a null marker, which
     * readParcelable turns back into null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(spuid)
        writeInt(cateid1)
        writeInt(cateid2)
        writeInt(cateid3)
        writeString(name)
        writeString(videourl)
        writeString(turnurl)
        writeString(detailurl)
        writeString(spucode)
        writeInt(service1)
        writeInt(service2)
        writeInt(logistmpid)
        writeInt(weight)
        writeString(createtime)
        writeString(updatetime)
        writeInt(mallid)
        writeString(mallimgurl)
        writeString(mallcid)
        writeString(mallcwx)
        writeInt(status)
        writeString(mallname)
        writeParcelable(actInfo, 0)
        writeString(couponInfo)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SpuInfo> = object : Parcelable.Creator<SpuInfo> {
            override fun createFromParcel(source: Parcel): SpuInfo = SpuInfo(source)
            override fun newArray(size: Int): Array<SpuInfo?> = arrayOfNulls(size)
        }
    }
}
