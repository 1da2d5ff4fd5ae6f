/*
 * Data holder for a goods group: id, name, remark and optional goods list.
 */
package cn.welverex.lzm.ec.data.bean

data class GroupInfo(
    var groupName: String?,
    var groupId: Int,
    var remark: String,
    var goodsList: List<GoodsInfo>?
)
