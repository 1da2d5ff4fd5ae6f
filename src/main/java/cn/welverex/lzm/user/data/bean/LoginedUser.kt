package cn.welverex.lzm.user.data.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 调试包中登录过的手机号和密码（UserDb 的 LoginedUser 表，见 UserDb.MIGRATION_1_2）
 */
@Entity
data class LoginedUser(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    var phone: String = "",
    var password: String = "",
    var time: Long = 0
)
