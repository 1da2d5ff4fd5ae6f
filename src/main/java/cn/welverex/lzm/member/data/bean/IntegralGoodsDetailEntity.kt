/*
 * Carries one points-mall goods detail and moves it between components through a Parcel.
 * writeToParcel and the Parcel constructor must handle fields in the same order: evalInfo is sent
 * as a Gson JSON string and dataTime is written last. For CheckGoodsStartSell it returns
 * serverTime and the local dataTime, which getCurrentServiceTime combines into an estimate of the
 * present server time. The isStart extension stores its countdown coroutine in job.
 */
package cn.welverex.lzm.member.data.bean

import android.os.Parcel
import android.os.Parcelable

import cn.welverex.lzm.ec.data.bean.EvaluationDetailsInfo

import com.google.gson.Gson

import kotlinx.coroutines.Job

class IntegralGoodsDetailEntity(
        val addressType: Int,
        val bannerImg: String?,
        val description: String?,
        val detailImg: String?,
        val goodsId: Int,
        val goodsName: String?,
        val goodsType: Int,
        val marketPrice: Double,
        val points: Int,
        val pointsPrice: Int,
        val stock: Int,
        val status: Int,
        val serverTime: Long,
        val exchangeStartTime: Long,
        val isLimit: Int,
        val limitNum: Int,
        val salePrice:Int,
        val skuFlag: Int,
        var evalInfo: EvaluationDetailsInfo? = null,
        val goodsDetail : String = "") : Parcelable, CheckGoodsStartSell {

    /**
     * Not written to the Parcel, so an entity rebuilt from a Parcel starts with no job to cancel.
     */
    var job: Job? = null
    /**
     * Local clock reading paired with serverTime. The local time elapsed since this value is added
     * to serverTime to estimate the current server time.
     */
    var dataTime: Long = System.currentTimeMillis()
        get() {
            // A zero or negative value, such as a 0 read from a Parcel, is replaced by the current
            // local time on first read.
            if (field <= 0L) {
                field = System.currentTimeMillis()
            }
            return field
        }
        private set

    /**
     * Reads fields in exactly the order writeToParcel writes them. evalInfo travels as JSON.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readInt(), parcel.readString(), parcel.readInt(), parcel.readDouble(),
        parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(),
        parcel.readLong(), parcel.readLong(), parcel.readInt(), parcel.readInt(),
        parcel.readInt(), parcel.readInt(),
        Gson().fromJson(parcel.readString(), EvaluationDetailsInfo::class.java),
        parcel.readString() ?: ""
    ) {
        // Read after all constructor arguments because it is written last. It replaces the
        // construction-time clock, so the original pairing with serverTime survives recreation.
        dataTime = parcel.readLong()
    }

    override fun serviceTime(): Long {
        return serverTime
    }

    override fun convertTime(): Long {
        return dataTime
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeInt(addressType)
        dest?.writeString(bannerImg)
        dest?.writeString(description)
        dest?.writeString(detailImg)
        dest?.writeInt(goodsId)
        dest?.writeString(goodsName)
        dest?.writeInt(goodsType)
        dest?.writeDouble(marketPrice)
        dest?.writeInt(points)
        dest?.writeInt(pointsPrice)
        dest?.writeInt(stock)
        dest?.writeInt(status)
        dest?.writeLong(serverTime)
        dest?.writeLong(exchangeStartTime)
        dest?.writeInt(isLimit)
        dest?.writeInt(limitNum)
        dest?.writeInt(salePrice)
        dest?.writeInt(skuFlag)
        // Gson writes a null evalInfo as the string null, and fromJson turns that back into null.
        dest?.writeString(Gson().toJson(evalInfo))
        dest?.writeString(goodsDetail)
        dest?.writeLong(dataTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must be named CREATOR so that Android can find it when rebuilding instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<IntegralGoodsDetailEntity> {
        override fun createFromParcel(parcel: Parcel): IntegralGoodsDetailEntity {
            return IntegralGoodsDetailEntity(parcel)
        }

        override fun newArray(size: Int): Array<IntegralGoodsDetailEntity?> {
            return arrayOfNulls(size)
        }
    }
}
