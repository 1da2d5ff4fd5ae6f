/*
 * Opens the file at the given path; a missing or unreadable file throws instead of returning null.
 */
package cn.welverex.lzm.common.net.loader

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * 加载本地保存的文件
 */

class LocalFileLoader(val path: String) : ResourceLoader<String> {
    override fun load(context: Context): InputStream {
        return FileInputStream(File(path))
    }
}
