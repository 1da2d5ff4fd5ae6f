/*
 * Holds a string key constant used for intent extras.
 */
package cn.welverex.lzm.ugc.consts

object IntentKey {

    //打开编辑器 自动弹起文章发布弹框
    const val AUTO_EXPEND: String = "auto_expand"

}
