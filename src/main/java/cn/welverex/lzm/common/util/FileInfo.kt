/*
 * Holds a file path with its key, plus an autoKey flag that defaults to true.
 */
package cn.welverex.lzm.common.util

data class FileInfo(var path: String, var fileKey: String, var autoKey: Boolean = true)
