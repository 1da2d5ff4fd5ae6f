/*
 * Holds one payment record that can be picked for an invoice, passes between Android components as
 * a Parcelable, and gives a month label to a date-grouping adapter through DateLabelField. The
 * parcel constructor reads the fields in the same order that writeToParcel writes them. Changing
 * either one without the other corrupts every field after the change.
 */
package cn.welverex.lzm.parking.bean

import android.os.Parcel
import android.os.Parcelable
import cn.welverex.lzm.parking.adapter.DateLabelField
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class InvoiceSimpleEntity() : Parcelable, DateLabelField {
    var orderId = 0
    var carPlate: String? = null
    var payAmount = 0
    var type = 0
    var payTime: Long = 0
    /**
     * Computed only on first access, so later changes to payTime leave the label unchanged.
     */
    private val payData by lazy {
        formatDateYMD(payTime)
    }
    var isSelect = false

    constructor(parcel: Parcel) : this() {
        orderId = parcel.readInt()
        carPlate = parcel.readString()
        payAmount = parcel.readInt()
        type = parcel.readInt()
        payTime = parcel.readLong()
        isSelect = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(orderId)
        parcel.writeString(carPlate)
        parcel.writeInt(payAmount)
        parcel.writeInt(type)
        parcel.writeLong(payTime)
        // Stored as one byte, and any nonzero byte reads back as true.
        parcel.writeByte(if (isSelect) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override val labelField: String get() {
        return payData
    }

    companion object CREATOR : Parcelable.Creator<InvoiceSimpleEntity> {
        override fun createFromParcel(parcel: Parcel): InvoiceSimpleEntity {
            return InvoiceSimpleEntity(parcel)
        }

        override fun newArray(size: Int): Array<InvoiceSimpleEntity?> {
            return arrayOfNulls(size)
        }
    }
}

fun formatDateYMD(time: Long): String {
    // Keeps only the year and month, so all times within one month give the same label.
    return SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(Date(time))
}
