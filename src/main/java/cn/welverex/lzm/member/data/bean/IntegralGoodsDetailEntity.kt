package cn.welverex.lzm.member.data.bean

import android.os.Parcel
import android.os.Parcelable

import cn.welverex.lzm.ec.data.bean.EvaluationDetailsInfo

import kotlinx.coroutines.Job

/**
 * Implements CheckGoodsStartSell by pairing serverTime with dataTime, so getCurrentServiceTime can
 * estimate the server clock from local elapsed time.
 */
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
     * Holds the pending countdown started by isStart; cancelCount cancels it.
     */
    var job: Job? = null
    /**
     * Local clock when the object is built. The getter replaces a non-positive value with the
     * current time.
     */
    var dataTime: Long = System.currentTimeMillis()
        get() {
            if (field <= 0L) {
                field = System.currentTimeMillis()
            }
            return field
        }
        private set

    override fun serviceTime(): Long {
        return serverTime
    }

    override fun convertTime(): Long {
        return dataTime
    }

    /**
     * The write order here is the parcel layout, so a reader must read fields in this same order.
     * A null dest writes nothing.
     */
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
        dest?.writeString(goodsDetail)
    }

    override fun describeContents(): Int {
        return 0
    }
}
