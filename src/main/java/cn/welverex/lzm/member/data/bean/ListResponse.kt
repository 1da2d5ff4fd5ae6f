package cn.welverex.lzm.member.data.bean

/**
 * 会员模块的分页列表数据；积分/成长值明细同时带回当前积分 [points] 和成长值 [experience]
 */
class ListResponse<T>(
    var pageNum: Int = 0,//第几页
    var pages: Int = 0,//总页数
    var list: List<T>? = null,//内容
    var points: Int = 0,//当前积分
    var experience: Int = 0,//当前成长值
)
