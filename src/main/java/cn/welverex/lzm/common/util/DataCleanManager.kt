/*
 * Deletes files under a path recursively, and reports a directory's total size as short text with
 * two decimals.
 */
package cn.welverex.lzm.common.util

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 缓存清理
 */
object DataCleanManager {

    /**
     * 删除目录下的文件
     *
     * @param deleteThisPath 为 true 时连同该目录一起删除
     */
    fun deleteFolderFile(filePath: String?, deleteThisPath: Boolean) {
        if (filePath.isNullOrEmpty()) return
        val file = File(filePath)
        if (!file.exists()) return
        if (file.isDirectory) {
            // Children are deleted depth first along with their own directories. listFiles returns
            // null on an I/O error, and such a directory's children are then skipped.
            file.listFiles()?.forEach { deleteFolderFile(it.absolutePath, true) }
        }
        // With deleteThisPath false, a directory is emptied but kept, while a plain file at the
        // path is still deleted.
        if (deleteThisPath || !file.isDirectory) {
            file.delete()
        }
    }

    /**
     * 目录大小，如 "0K"、"512.5KB"、"1.23MB"
     */
    fun getCacheSize(file: File): String = formatSize(folderSize(file).toDouble())

    private fun folderSize(file: File): Long {
        if (!file.exists()) return 0
        if (!file.isDirectory) return file.length()
        return file.listFiles()?.sumOf { folderSize(it) } ?: 0
    }

    private fun formatSize(size: Double): String {
        val kb = size / 1024
        // Anything below 1024 bytes is "0K". Above that, setScale(2) always keeps two decimals, so
        // 1536 bytes gives "1.50KB" and 3 × 1024³ bytes gives "3.00GB".
        if (kb < 1) return "0K"
        val mb = kb / 1024
        if (mb < 1) return BigDecimal(kb).setScale(2, RoundingMode.HALF_UP).toPlainString() + "KB"
        val gb = mb / 1024
        if (gb < 1) return BigDecimal(mb).setScale(2, RoundingMode.HALF_UP).toPlainString() + "MB"
        return BigDecimal(gb).setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB"
    }
}
