package cn.welverex.lzm.user.data.bean

/**
 * 通讯录中的员工
 */
data class Employee(
    var realname: String = "",
    var phone: String = "",
    var avatar: String? = null,
    /**
     * 职位
     */
    var position: String? = null
)
