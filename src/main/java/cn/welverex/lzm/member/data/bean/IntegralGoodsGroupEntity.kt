package cn.welverex.lzm.member.data.bean

/**
 * 积分商城头部分类列表及各类型商品对应的数据
 */
class IntegralGoodsGroupEntity (val groupId: Int, val groupName: String, val iconUrl: String)
