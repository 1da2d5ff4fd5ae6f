package cn.welverex.lzm.ec.adapter

/**
 * Private to this file, so only code in this file can use these keys.
 */
private const val DEFAULT_SELECT = "default_select" // 默认有商品选中

private const val REFRESH_SELECT_STATUS = "refresh_select_status" // 刷新选中状态
