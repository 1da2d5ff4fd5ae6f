package cn.welverex.lzm.connector.user

import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * 用户所属的公司（我的公司列表、搜索公司的结果），也是用户库 UserDb 中缓存的公司表。
 *
 * The backend sends isDefault as 1/0; callers read it as a Boolean ([isDefault]) and write it
 * with [setIsDefault].
 */
@Parcelize
@Entity
data class ItemCompany(
    @PrimaryKey
    var companyId: Int = 0,
    var companyName: String = "",
    /**
     * 1 默认公司
     */
    @SerializedName("isDefault")
    @ColumnInfo(name = "isDefault")
    var defaultFlag: Int = 0,
    /**
     * 认证状态：0 未申请 1 审核中 2 已认证 3 已拒绝
     */
    var status: Int = 0
) : Parcelable {

    val isDefault: Boolean
        get() = defaultFlag == 1

    fun setIsDefault(isDefault: Int) {
        defaultFlag = isDefault
    }

    /**
     * 已通过公司认证
     */
    val isAuthened: Boolean
        get() = status == 2

    /**
     * The name shown in pickers (ExpressDialog shows each item's toString).
     */
    override fun toString(): String = companyName
}
