/*
 * Parcelable pair of ints, written and read in the same order, type then orderId; changing the
 * order on one side only would swap the two values on the receiving end.
 */
package cn.welverex.lzm.parking.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 开票所选的一笔停车订单：订单类型与订单 id。
 */
class ParkOrderSubmitEntity(val type: Int, val orderId: Int) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(orderId)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion is named CREATOR so it serves as the static CREATOR field that Parcelable
     * needs to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ParkOrderSubmitEntity> {
        override fun createFromParcel(parcel: Parcel): ParkOrderSubmitEntity = ParkOrderSubmitEntity(parcel)

        override fun newArray(size: Int): Array<ParkOrderSubmitEntity?> = arrayOfNulls(size)
    }
}
