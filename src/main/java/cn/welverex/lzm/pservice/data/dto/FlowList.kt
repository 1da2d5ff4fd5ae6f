/*
 * Wraps one page of Flow items with total, page size, page number and page count.
 */
package cn.welverex.lzm.pservice.data.dto

data class FlowList(
        var total: Int,
        var pageSize: Int,
        var pageNum: Int,
        var pages: Int,
        var list: List<Flow>
)
