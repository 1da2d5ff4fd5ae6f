package cn.welverex.lzm.ec.data.bean

/**
 * Something that shows as one line of text (a goods name)
 */
interface TextProvider {
    fun getText(): String
}
