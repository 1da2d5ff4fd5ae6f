package cn.welverex.lzm.common.data.bean

/**
 * 分页列表的请求参数，[extraParams] 作为额外的查询参数
 */
data class ListParams(val pageSize: Int, val pageNum: Int, val extraParams: Map<String, String>?)
