package cn.welverex.lzm.common.data.bean

/**
 * 包信息
 *
 */
data class ModuleInfo(
    var applicationId: String = "",//包名
    var verName: String = "", //包版本
    var buildHash: String = "", //编译哈希
    var moduleName: String = "", //模块名称
    var debug: Boolean = true,//是否Debug类型
    /**
     * 编译类型
     */
    var buildType: String = "debug"//编译标识
)
