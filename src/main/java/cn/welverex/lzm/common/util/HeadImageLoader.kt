/*
 * Loads avatar images into an ImageView in two ways. loadHeadImg passes a local file or a raw
 * string to a Coil ImageLoader, using errorRes as both the placeholder and the error image, and
 * then calls EtagCheckJob when the network is up. loadHead starts a coroutine that compares the
 * Last-Modified header of the copy in headImgClient's disk cache with the header from a fresh HEAD
 * request. It then either decodes the cached body or downloads the image again. await turns OkHttp
 * callbacks into suspend calls, and each view update switches to the main thread and checks that
 * the coroutine is still active.
 */
package cn.welverex.lzm.common.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView

import androidx.annotation.DrawableRes

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.R

import coil.ImageLoader
import coil.request.ImageRequest
import coil.util.CoilUtils

import com.orhanobut.logger.Logger

import java.io.File
import java.io.IOException
import java.time.Duration
import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * Client with a two-second connect timeout and no cache; its other timeouts stay at OkHttp's
 * defaults.
 */
val eTagReqClient = OkHttpClient.Builder()
        .connectTimeout(2, TimeUnit.SECONDS)   //设置连接超时时间
        .build()

/**
 * Built on the first head load with the cache from CoilUtils; a disk cache directory takes only
 * one cache at a time.
 */
private val headImgClient by lazy {
    OkHttpClient.Builder()
            .cache(CoilUtils.createDefaultCache(BaseApp.instance()))
            .connectTimeout(Duration.ofSeconds(2))
            .build()
}



/**
 * Stores a Job in the view's tag under R.id.job_key; the getter's safe cast gives null when no tag
 * is set or the tag holds something else.
 */
var ImageView.job:Job?
    get(){
        return getTag(R.id.job_key) as? Job
    }
    set(value){
        setTag(R.id.job_key, value)
    }


fun ImageView.loadHeadImg(path: String?,
                       imageLoader: ImageLoader = UiUtils.coilLoader,
                       @DrawableRes errorRes: Int = R.mipmap.common_default_avatar,
                       builder: ImageRequest.Builder.() -> Unit = {}) {

    // A null or empty path shows the banner placeholder, and any exception from setting it is
    // swallowed.
    if (path.isNullOrEmpty()) {
        try {
            setImageResource(R.mipmap.placeholder_banner)
        } catch (e: Exception) {

        }
    } else {
        // Local paths load as a File; anything else goes to Coil as the raw string.
        if (FileUtl.isLocalPath(path)) {
            imageLoader.enqueue(ImageRequest.Builder(context).apply {
                data(File(path))
                target(this@loadHeadImg)
                // builder() runs before error and placeholder, so errorRes overrides any error or
                // placeholder the caller sets inside it.
                builder()
                error(errorRes)
                placeholder(errorRes)
            }.build())
        } else {

            imageLoader.enqueue(ImageRequest.Builder(context).apply {
                data(path)
                target(this@loadHeadImg)
                builder()
                error(errorRes)
                placeholder(errorRes)
            }.build())
        }

    }

    // Only null is excluded here, so an empty path still reaches EtagCheckJob when the network is
    // connected.
    if (path!=null && AppUtils.isNetworkConnected()) {
        EtagCheckJob(path,this@loadHeadImg)
    }
}


/**
 * Java-style form of [ImageView.loadHeadImg], as in `loadHeadImg(imageView, path)`.
 */
@JvmName("loadHeadImgOf")
fun loadHeadImg(imageView: ImageView, path: String?) = imageView.loadHeadImg(path)

fun ImageView.loadHead(context: Context, url: String, placeholder: Int? = null, error: Int? = null) {
    // The load is not tied to any lifecycle: it keeps running if the view is detached, and the
    // returned Job is not kept.
    GlobalScope.launch(Dispatchers.IO) {
        loadHeadBitmap(context, url,placeholder, error)
    }
}


private suspend fun ImageView.loadHeadBitmap(context: Context, url: String, placeholder: Int? = null, error: Int? = null) {


    val LAST_MODIFIED = "Last-Modified"

    try {
        // One client for every head load: the cache-only lookup and the forced download share
        // its one disk cache.
        val client = headImgClient
        var cacheHeadResponse: Response? = null
        try {


            // Cache-only GET: when nothing is stored, OkHttp answers 504, await turns that into an
            // exception, and cacheHeadResponse stays null.
            val cacheRequest = okhttp3.Request.Builder()
                    .url(url)
                    // We are telling okhttp we only want the cache response
                    .cacheControl(CacheControl.Builder()
                            .onlyIfCached()
                            .build())
                    .get()
                    .build()

            cacheHeadResponse = client.newCall(cacheRequest).await()

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        val cacheModified = cacheHeadResponse?.header(LAST_MODIFIED)?:""


        var netHeadResponse: Response? = null

        // Stays "" if the HEAD request throws, and becomes null if the server sends no
        // Last-Modified; the check below treats both as unknown.
        var netModified :String?= ""

        try {

            val headRequest = okhttp3.Request.Builder()
                    .url(url)
                    // We are telling okhttp we want a network response
                    .cacheControl(CacheControl.Builder()
                            .noCache()
                            .build())
                    .head()
                    .build()


            // The HEAD request bypasses the cache, so the header reflects the server; the response
            // is closed at once, and its headers can still be read.
            netHeadResponse = client.newCall(headRequest).await()

            netHeadResponse.close()

        netModified = netHeadResponse?.header(LAST_MODIFIED)

        }catch (ex: Exception) {
        ex.printStackTrace()
    }

        Logger.d("loadHeadImg netModified=$netModified cacheModified=$cacheModified")


        Logger.d("loadHeadImg head picture from net is the same as cache?${netModified==cacheModified}")


//缓存能返回，且新老ETag相等 或者新ETag无法获取到，直接使用缓存
        if (cacheHeadResponse != null && (netModified.isNullOrEmpty()||(cacheModified.isNotEmpty()&&netModified==cacheModified))) {


            // Reached when a cached copy exists and the server date is unknown or matches. Cache
            // "A" with net "A" keeps the cache. Cache "A" with net "B", or cache "" with net "B",
            // falls to the download branch.
            setHeadBitmap( cacheHeadResponse, error)

        } else {


            // The unused cached response is closed before the download starts.
            cacheHeadResponse?.close()

// 网络请求
            //先占位
            placeholder?.let {

                withContext(Dispatchers.Main){
                    ensureActive()
                    setImageResource(it)
                }

            }
            // max-age=0 makes any stored copy stale, so OkHttp has to consult the server.
            val request = okhttp3.Request.Builder()
                    .url(url)
                    // force download from network
                    .cacheControl(CacheControl.Builder()
                            .maxAge(0, TimeUnit.SECONDS)
                            .build())
                    .get()
                    .build()

            // A non-2xx answer throws from await and is caught below, so the placeholder stays on
            // the view.
            val netImgResp = client.newCall(request).await()

            setHeadBitmap( netImgResp, error)

        }
    } catch (ex: Throwable) {
        // Catching Throwable also absorbs the CancellationException that ensureActive throws, so a
        // cancelled load ends quietly.
        ex.printStackTrace()
    }
}

/**
 * Reads the whole body on the caller's dispatcher, closes it, decodes it and sets the bitmap on
 * the main thread.
 */
private suspend fun ImageView.setHeadBitmap(response: Response, error: Int?) {
    val bodyByteStream = response.body?.byteStream()
    val bytes = if (bodyByteStream != null) {
        bodyByteStream.readBytes()
    } else {
        // Without a body, only the error image is shown, and only if one was given.
        error?.let {
            withContext(Dispatchers.Main){
                ensureActive()
                setImageResource(it)
            }
        }
        return
    }

    try {
        response.body?.close()
    } catch (e: Exception) {
    }

    // decodeByteArray returns null for bytes that are not a decodable image, and
    // setImageBitmap(null) then clears the view.
    val bitmap: Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    withContext(Dispatchers.Main){
        ensureActive()
        setImageBitmap(bitmap)
    }
}

/**
 * Bridges OkHttp's enqueue callback to a suspend call. suspendCoroutine is not cancellable, so
 * cancelling the coroutine leaves the HTTP call running.
 */
private suspend inline fun Call.await() = suspendCoroutine<Response> { continuation ->
    this.enqueue(object : Callback {
        override fun onResponse(call: Call, response: Response) {
            // These logs show whether the answer came from the cache, the network or a prior
            // redirect or auth step.
            Logger.d("onResponse cacheResponse=${response.cacheResponse}")
            Logger.d("onResponse networkResponse=${response.networkResponse}")
            Logger.d("onResponse priorResponse=${response.priorResponse}")
            if (response.isSuccessful) {
                continuation.resume(response)
            } else {
                // Non-2xx responses, including the 504 from a cache-only miss, resume as
                // ErrorResponse failures.
                continuation.resumeWithException(ErrorResponse(response))
            }
        }

        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }
    })
}
