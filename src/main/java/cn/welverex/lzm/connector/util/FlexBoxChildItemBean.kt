package cn.welverex.lzm.connector.util

import android.view.View

/**
 * 添加FlexBoxLayout子Item数据实体
 * @param columnNum 每一行的列数
 * @param viewList item视图的集合
 * @param space item左右的间距
 * */
data class FlexBoxChildItemBean(
    val columnNum: Float = 1f,
    val viewList: List<View>,
    val space: Int = 10
)
