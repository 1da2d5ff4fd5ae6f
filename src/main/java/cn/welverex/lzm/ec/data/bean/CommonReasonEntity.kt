package cn.welverex.lzm.ec.data.bean

/**
 * 可选原因 (e.g. a refund reason) and whether it is chosen
 */
class CommonReasonEntity(var name: String?, var isSelect: Boolean)
