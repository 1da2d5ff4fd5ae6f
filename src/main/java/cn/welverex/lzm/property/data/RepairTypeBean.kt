package cn.welverex.lzm.property.data

/**
 * A repair item: type 1 public area, 2 company.
 */
data class RepairTypeBean(val type: Int, val item: String)
