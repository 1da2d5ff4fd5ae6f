/*
 * Holds one express recipient as a Room entity that is also Serializable; callers fill the fields,
 * read address for display, and call validate before saving, which reports only the first failing
 * field.
 */
package cn.welverex.lzm.connector.express.bean

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import cn.welverex.lzm.common.util.isMobileNO

import java.io.Serializable

/**
 * 快递收件人（保存在快递模块的数据库中，也以 Gson/Serializable 在页面间传递）
 */
@Entity
class ExpressRecipientBean : Serializable {

    /**
     * 本地自增主键
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var name: String? = null

    var phone: String? = null

    /**
     * 所在地区，如 "广东省 深圳市 南山区"
     */
    var area: String? = null

    var receiverProvince: String? = null

    var receiverCity: String? = null

    var receiverArea: String? = null

    /**
     * 详细地址
     */
    var addressDetail: String? = null

    /**
     * 保存时间（毫秒）
     */
    var timeStamp: Long = 0

    /**
     * 完整地址：地区 + 详细地址
     */
    @get:Ignore
    val address: String
        get() = listOf(area, addressDetail).filter { !it.isNullOrBlank() }.joinToString(" ")

    /**
     * 检查姓名、手机号、地区和详细地址
     */
    fun validate(): ValidResult {
        return when {
            name.isNullOrBlank() -> ValidResult(false, "请输入收件人姓名")
            // The !! is reached only when phone is non-blank, so a number that fails isMobileNO
            // gets the phone prompt.
            phone.isNullOrBlank() || !phone!!.isMobileNO() -> ValidResult(false, "请输入正确的手机号")
            area.isNullOrBlank() -> ValidResult(false, "请选择所在地区")
            addressDetail.isNullOrBlank() -> ValidResult(false, "请输入详细地址")
            else -> ValidResult(true, "")
        }
    }

    /**
     * isSuccess true always comes with an empty msg; otherwise msg is the prompt to show.
     */
    data class ValidResult(val isSuccess: Boolean, val msg: String)
}
