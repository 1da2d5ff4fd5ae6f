/*
 * Holds tab title colors as hex strings, with defaults for both states.
 */
package cn.welverex.lzm.scaffold.data.bean

data class TitleColor(
    /**
     * 默认颜色
     */
    val normal: String = "#999999",
    /**
     * 选中颜色
     */
    val activated: String = "#FFD2A147"
) {
}
