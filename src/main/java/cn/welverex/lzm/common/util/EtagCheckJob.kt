/*
 * Sends an uncached HEAD request for an image URL and compares the returned ETag with the one
 * stored under "AVATAR_" plus the path. When the tag changes, it stores the new tag and reloads
 * the image into the view with Coil. The coroutine is kept in the view's job property, so a new
 * check on the same view cancels the earlier one. The object listens for the view detaching to
 * cancel the job, and unregisters itself once the job ends.
 */
package cn.welverex.lzm.common.util

import android.view.View
import android.widget.ImageView

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.data.SpAccessor

import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest

import com.orhanobut.logger.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.CacheControl
import okhttp3.Request

/**
 * 实现View与协程绑定，当View被删除，把正在进行的网络任务也删除
 */
internal class EtagCheckJob(val path: String, val imageView: ImageView) : View.OnAttachStateChangeListener {

    init {
        // Cancel any earlier check on this view so that only the latest path can update it.
        imageView.job?.cancel()
        imageView.job = (GlobalScope.launch(Dispatchers.IO) {
            try {
                imageView.addOnAttachStateChangeListener(this@EtagCheckJob)
                val request = Request.Builder().url(path).cacheControl(CacheControl.Builder().noCache().build()).head().build()
                val response = eTagReqClient.newCall(request).execute()
                val etag = SpAccessor.getString("AVATAR_$path","")
                val newETag = response.header("ETag")

                // A 404, a missing ETag header or an unchanged tag leaves the current image in
                // place.
                if (response.code != 404 && newETag != null && etag != newETag) {
                    SpAccessor.put("AVATAR_$path",newETag)
                    val context = imageView.context
                    // WRITE_ONLY skips reading the memory and disk caches, so the changed image is
                    // fetched again, and the result then replaces the cached copies.
                    val imageRequest = ImageRequest.Builder(context)
                        .data(path)
                        .target(imageView)
                        .error(R.mipmap.common_default_avatar)
                        .memoryCachePolicy(CachePolicy.WRITE_ONLY)
                        .diskCachePolicy(CachePolicy.WRITE_ONLY)
                        .build()
                    // The view target has to be updated on the main thread; immediate runs at once
                    // if the coroutine is already there.
                    launch(Dispatchers.Main.immediate) {
                        Logger.i("头像发生变化，重新加载:$path")
                        val imageLoader = Coil.imageLoader(imageRequest.context)
                        imageLoader.execute(imageRequest)
                    }
                }
            } catch (e: Exception) {
                imageView.job?.cancel()
                e.printStackTrace()
            }
        })
        // The handler runs on normal completion and on cancellation, so the listener is removed in
        // both cases.
        imageView.job?.invokeOnCompletion { imageView.removeOnAttachStateChangeListener(this) }
    }

    /**
     * A view that leaves the window no longer needs the check, so the network call is stopped.
     */
    override fun onViewDetachedFromWindow(v: View) {
        imageView.job?.cancel()

    }

    override fun onViewAttachedToWindow(v: View) {
    }
}
