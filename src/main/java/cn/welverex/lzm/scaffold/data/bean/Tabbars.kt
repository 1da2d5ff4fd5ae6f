/*
 * Pairs the tab list with one shared TitleColor.
 */
package cn.welverex.lzm.scaffold.data.bean

data class Tabbars(
    val titleColor: TitleColor,
    val tabs: List<TabItemInfo>
) {
}
