/*
 * Pairs two FlowList pages, one held as topPoolList and one as infoFlowList.
 */
package cn.welverex.lzm.pservice.data.dto

data class FullFlowList (
        var topPoolList: FlowList,
        var infoFlowList: FlowList
)
