/*
 * Fetches a URL with a GET that bypasses the HTTP cache and hands back the live body stream, which
 * the caller must read and close.
 */
package cn.welverex.lzm.common.net.loader

import android.content.Context
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 网络资源加载
 *
 */

class NetworkLoader(val url: String) : ResourceLoader<String> {
    private val httpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS)//超时两秒
            .build()

    override fun load(context: Context): InputStream? {
        val request = Request.Builder().url(url).cacheControl(CacheControl.Builder().noCache().build()).get().build()
        val response = httpClient.newCall(request).execute()
        // A non-2xx status closes the response and yields null; connection errors, including the
        // two-second connect timeout, propagate as exceptions.
        if (!response.isSuccessful) {
            response.close()
            return null
        }
        return response.body?.byteStream()
    }
}
