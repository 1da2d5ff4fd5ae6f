package cn.welverex.lzm.user.data.bean

/**
 * 企业通讯录：未分组的员工与部门树
 */
data class Company(
    var ungroup: List<Employee>? = null,
    var organizations: List<Department>? = null
)
