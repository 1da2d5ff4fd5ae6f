/*
 * Login request fields where the password is stored only as a digest.
 */
package cn.welverex.lzm.user.data.bean

import cn.welverex.lzm.common.util.AppUtils
import org.greenrobot.essentials.StringUtils
import java.util.Locale

class LoginInfo {

    var phone = ""

    /**
     * Reading returns the digest, never the value assigned, so assigning an already hashed value
     * hashes it again.
     */
    var password: String = ""
        set(value) {
            if (AppUtils.isDebug())
                localPwd = value
            // 存储密码的 SHA-256 小写十六进制摘要
            field = StringUtils.digest(value, "SHA-256", "UTF-8").lowercase(Locale.getDefault())
        }

    var deviceId: String = ""
    var deviceType = 1

    /**
     * Stays empty unless the password is set while AppUtils.isDebug() is true.
     */
    var localPwd = ""
}
