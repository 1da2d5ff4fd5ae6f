/*
 * Pairs two paged FlowList results: the top pool and the info flow.
 */
package cn.welverex.lzm.ugc.dto

data class FullFlowList(var topPoolList: FlowList, var infoFlowList: FlowList)
