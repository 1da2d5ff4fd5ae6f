/*
 * Loads a resource's bytes from a URL, using a caller-supplied ResourceLoader as the cache. When
 * offline, it reads the cache at once. When online, a background HEAD request compares the
 * Content-MD5 header with the value SpAccessor holds under the URL, and the resource is downloaded
 * only when they differ. The listener gets the bytes on the main thread, along with a flag telling
 * whether they came from the network.
 */
package cn.welverex.lzm.common.net.loader

import android.content.Context
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.AppUtils
import java.io.InputStream
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 创建信任所有证书的SSLSocketFactory
 * 与TrustAllManager配合取消OkHttp证书验证
 */
fun createSSLSocketFactory(): SSLSocketFactory {
    val sc = SSLContext.getInstance("TLS")
    sc.init(null, arrayOf<TrustManager>(TrustAllManager()), SecureRandom())
    return sc.socketFactory
}

/**
 * 有缓存功能的资源加载器
 * 缓存方案：简单使用MD5来标记是否资源是否被改变过
 */

object CacheableResourceLoader {
    //--------------- 允许任意URL访问的OKHTTP客户端 -----------------------
    private val httpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .build()

    //--------------- 结束 -----------------------

    /**
     * 加载资源
     * @param context
     * @param url 访问URL
     * @param cacheLoader 作为缓存用，如果无网络，或者是请求不成功，则会采用cacheLoader加载
     * @param loadListener 加载回调方法
     */
    fun load(context: Context, url: String, cacheLoader: ResourceLoader<*>, loadListener: (bytes: ByteArray?, fromNetwork: Boolean) -> Unit) {
        // With no network, the cache is read and the listener called synchronously on the caller's
        // thread, not on the main dispatcher.
        if (!AppUtils.isNetworkConnected()) {
            val cached = cacheLoader.load(context)?.use { it.readBytes() }
            loadListener(cached, false)
            return
        }

        GlobalScope.launch(Dispatchers.IO) {
            var inputStream: InputStream? = null
            var fromNetwork: Boolean = false
            var bytes: ByteArray? = null
            try {
                val md5 = SpAccessor.getString(url, url)
                // HEAD fetches only headers, and noCache forces revalidation, so the stored
                // fingerprint is checked against the server each time.
                val request = Request.Builder().url(url).cacheControl(CacheControl.Builder().noCache().build()).head().build()
                val response = httpClient.newCall(request).execute();
                // A failed status falls through to the cache. If the header is missing while a
                // non-null value is stored, the two differ and a download follows.
                if (response.isSuccessful && md5 != response.header("Content-MD5")) {
                    //加载网络资源
                    inputStream = NetworkLoader(url).load(context);
                    // If NetworkLoader returns null, bytes stays null and nothing is saved, yet
                    // the listener still gets fromNetwork true.
                    fromNetwork = true
                } else {
                    //加载缓存资源
                    inputStream = cacheLoader.load(context);
                }

                bytes = inputStream?.use { it.readBytes() };
                if (fromNetwork && bytes != null) {
                    // The new fingerprint is saved only after the body has been fully read.
                    SpAccessor.put(url, response.header("Content-MD5"))
                }
            } catch (e: Exception) {
                // 加载失败时采用缓存加载
                fromNetwork = false
                // Any exception along the way falls back to the cache, and a failing cache yields
                // null.
                bytes = try {
                    cacheLoader.load(context)?.use { it.readBytes() }
                } catch (e2: Exception) {
                    null
                }
            }
            withContext(Dispatchers.Main) {
                loadListener(bytes, fromNetwork)
            }
        }
    }
}
