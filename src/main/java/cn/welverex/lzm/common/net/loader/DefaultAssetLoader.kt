/*
 * Opens a named asset file as a stream, logging any failure and returning null so the caller can
 * treat the resource as absent.
 */
package cn.welverex.lzm.common.net.loader

import android.content.Context
import com.orhanobut.logger.Logger
import java.io.InputStream

/**
 * 加载asset目录下的资源
 */

class DefaultAssetLoader(val fileName: String) : ResourceLoader<String> {
    override fun load(context: Context): InputStream? {
        try {
            return context.assets.open(fileName)
        } catch (e: Exception) {
            Logger.e("加载asset资源出错！！！")
            return null
        }
    }
}
