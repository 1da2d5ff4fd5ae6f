/*
 * Mutable holder of the last click time for repeated-click checks.
 */
package cn.welverex.lzm.common.data.bean

/**
 * 记录上次点击时间，用于防止重复点击
 */
class FastClickValue {
    var lastClickTime: Long = 0
}
