/*
 * Wraps one page of Flow items with paging totals and counters.
 */
package cn.welverex.lzm.ugc.dto

data class FlowList(
    var total: Int,
    var pageSize: Int,
    var pageNum: Int,
    var pages: Int,
    var list: List<Flow>
)
