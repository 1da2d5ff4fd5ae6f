/*
 * Holds one received benefit and makes it Parcelable so it can travel in a Parcel: writeToParcel
 * writes the six fields in declaration order, and the secondary constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package cn.welverex.lzm.member.data.bean

import android.os.Parcel
import android.os.Parcelable

data class BenefitReceiveEntity(
    val code: String?,
    val coverImg: String?,
    val createdAt: Long,  // 领取时间
    val interestId: Int, // 权益ID
    val interestName: String?,
    val orderId: Int, // 订单ID
) : Parcelable {
    /**
     * Reads must follow the write order exactly; swapping any two would shift every later value
     * into the wrong field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt()
    )

    /**
     * If the parcel is null, nothing is written.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(code)
        parcel?.writeString(coverImg)
        parcel?.writeLong(createdAt)
        parcel?.writeInt(interestId)
        parcel?.writeString(interestName)
        parcel?.writeInt(orderId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BenefitReceiveEntity> {
        override fun createFromParcel(parcel: Parcel): BenefitReceiveEntity {
            return BenefitReceiveEntity(parcel)
        }

        override fun newArray(size: Int): Array<BenefitReceiveEntity?> {
            return arrayOfNulls(size)
        }
    }

}
