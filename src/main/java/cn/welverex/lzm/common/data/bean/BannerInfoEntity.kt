/*
 * Banner data passed between screens as a Parcelable; the parcel constructor and writeToParcel
 * must read and write the same nine fields in the same order, or values shift into the wrong
 * fields.
 */
package cn.welverex.lzm.common.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 广告位（轮播图）信息
 */
class BannerInfoEntity() : Parcelable {
    var id: Int = 0
    var title: String? = null
    /**
     * 图片地址，可带 lzmBgColor= 背景色标记
     */
    var imageUrl: String = ""
    /**
     * 跳转链接
     */
    var infoUrl: String? = null
    var jumpType: Int = 0
    var jumpId: Int = 0
    /**
     * 网页分享类型，0 为不可分享
     */
    var shareType: Int = 0
    /**
     * 首页顶部背景色，由 imageUrl 解析，不来自接口
     */
    var bgColor: Int = 0
    /**
     * 门禁页广告的背景图
     */
    var bgImageUrl: String? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        title = parcel.readString()
        // A null string from the parcel becomes "", which keeps imageUrl non-null.
        imageUrl = parcel.readString() ?: ""
        infoUrl = parcel.readString()
        jumpType = parcel.readInt()
        jumpId = parcel.readInt()
        shareType = parcel.readInt()
        // bgColor travels in the parcel too, so a colour set on the sending side is kept on the
        // receiving side.
        bgColor = parcel.readInt()
        bgImageUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(imageUrl)
        parcel.writeString(infoUrl)
        parcel.writeInt(jumpType)
        parcel.writeInt(jumpId)
        parcel.writeInt(shareType)
        parcel.writeInt(bgColor)
        parcel.writeString(bgImageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the companion compiles to the static CREATOR field the platform looks up
     * for Parcelable types.
     */
    companion object CREATOR : Parcelable.Creator<BannerInfoEntity> {
        override fun createFromParcel(parcel: Parcel): BannerInfoEntity {
            return BannerInfoEntity(parcel)
        }

        override fun newArray(size: Int): Array<BannerInfoEntity?> {
            return arrayOfNulls(size)
        }
    }
}
