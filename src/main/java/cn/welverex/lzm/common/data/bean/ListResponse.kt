package cn.welverex.lzm.common.data.bean

/**
 * 列表数据
 */
class ListResponse<T>(//用来分页判断
    var pageSize: Int = 0,//每页条数
    var pages: Int = 0,//总页数
    var pageNum: Int = 0,//第几页
    var total: Int = 0,//数据总数
    var list: List<T> = arrayListOf(),//内容
    var subjectName: String? = "",
)
