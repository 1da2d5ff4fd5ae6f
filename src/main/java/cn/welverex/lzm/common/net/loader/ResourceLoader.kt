package cn.welverex.lzm.common.net.loader

import android.content.Context

import java.io.InputStream

/**
 * 资源加载器，[T] 为资源的标识类型（如路径）
 */
interface ResourceLoader<T> {
    /**
     * @return 资源的输入流，加载失败时为 null
     */
    fun load(context: Context): InputStream?
}
