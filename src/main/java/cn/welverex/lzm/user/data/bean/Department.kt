/*
 * One contact-book tree node: its employees plus child departments, nested recursively.
 */
package cn.welverex.lzm.user.data.bean

/**
 * 通讯录中的部门：本部门的员工与下级部门
 */
class Department {
    var departmentId: Int = 0
    var departmentName: String = ""
    var contacts: List<Employee>? = null
    var children: List<Department>? = null
}
