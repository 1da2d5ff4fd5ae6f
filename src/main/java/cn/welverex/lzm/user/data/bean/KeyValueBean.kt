/*
 * Selectable option whose toString yields only the label, so list widgets display it.
 */
package cn.welverex.lzm.user.data.bean

/**
 * 选项：key 为提交的值，value 为显示的文字
 */
data class KeyValueBean(val key: Int, val value: String) {
    /**
     * For example, KeyValueBean(2, "Male") prints as "Male".
     */
    override fun toString(): String = value
}
