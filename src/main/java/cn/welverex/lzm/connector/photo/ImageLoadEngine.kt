/*
 * Adapts the picture-selector library's ImageEngine to Coil, so every thumbnail, preview and
 * folder cover that library asks for is loaded through Coil. Each load method works the same way:
 * an empty URL sets a fixed placeholder resource directly, and any other URL becomes an
 * ImageRequest aimed at the given ImageView and enqueued on the loader from
 * UiUtils.getCoilLoader(). The request's data is a File when FileUtl.isLocalPath accepts the
 * string, and the raw string otherwise. Grid cells add a video-frame retry on error, and grid
 * cells and folder covers use fixed decode sizes. The engine has no fields, so its methods can be
 * called in any order.
 */
package cn.welverex.lzm.connector.photo

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import coil.Coil
import coil.fetch.VideoFrameUriFetcher
import coil.request.ImageRequest
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView
import java.io.File

/**
 * The constructor is private, so callers reach the engine through instance.
 */
class ImageLoadEngine private constructor() : ImageEngine {

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so the first access from any thread creates the
         * one shared engine.
         */
        val instance: ImageLoadEngine by lazy {
            ImageLoadEngine()
        }
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        val imageLoader = UiUtils.getCoilLoader()
        // This drawable is used only when the URL is empty; the Coil requests below show the c9
        // color as their placeholder and error image.
        val placeHolderId = R.mipmap.placeholder_banner
        // An empty URL never reaches Coil; any exception from setImageResource is swallowed, which
        // leaves the view showing its previous content.
        if (url.isEmpty()){
            try {
                imageView.setImageResource(placeHolderId)
            }catch (e:Exception){}
        }
        else {
            // Local paths are wrapped in File so that Coil reads them as files; every other
            // string, such as an http URL or content URI, is passed to Coil unchanged.
            if (FileUtl.isLocalPath(url)){
                val file = File(url)
                // The request takes its context from the view, not from the context parameter.
                val request = ImageRequest.Builder(imageView.context)
                    .data(file)
                    .target(imageView)
                    .placeholder(cn.welverex.lzm.connector.R.color.c9)
                    .error(cn.welverex.lzm.connector.R.color.c9)
                    .build()
                // enqueue returns at once and the result is set on the view later; a new request
                // for the same view target replaces the earlier one, which matters for recycled
                // list cells.
                imageLoader.enqueue(request)
            }
            else {
                val request = ImageRequest.Builder(imageView.context)
                    .data(url)
                    .target(imageView)
                    .placeholder(cn.welverex.lzm.connector.R.color.c9)
                    .error(cn.welverex.lzm.connector.R.color.c9)
                    .build()
                imageLoader.enqueue(request)
            }
        }
    }

    /**
     * Loads into imageView in the same way as the three-argument overload; longImageView is never
     * written to.
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        // The loading indicator is hidden before the request is even built, so it does not wait
        // for the image to finish.
        if (callback != null) {
            callback.onHideLoading()
        }
        val imageLoader = UiUtils.getCoilLoader()
        val placeHolderId = R.mipmap.placeholder_banner
        if (url.isEmpty()){
            try {
                imageView.setImageResource(placeHolderId)
            }catch (e:Exception){}
        }
        else {
            if (FileUtl.isLocalPath(url)){
                val file = File(url)
                val request = ImageRequest.Builder(imageView.context)
                    .data(file)
                    .target(imageView)
                    .placeholder(cn.welverex.lzm.connector.R.color.c9)
                    .error(cn.welverex.lzm.connector.R.color.c9)
                    .build()
                imageLoader.enqueue(request)
            }
            else {
                val request = ImageRequest.Builder(imageView.context)
                    .data(url)
                    .target(imageView)
                    .placeholder(cn.welverex.lzm.connector.R.color.c9)
                    .error(cn.welverex.lzm.connector.R.color.c9)
                    .build()
                imageLoader.enqueue(request)
            }
        }
    }

    /**
     * Behaves exactly like the three-argument overload, drawing into imageView whether or not
     * longImageView is given.
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?
    ) {
        val imageLoader = UiUtils.getCoilLoader()
        val placeHolderId = R.mipmap.placeholder_banner
        if (url.isEmpty()){
            try {
                imageView.setImageResource(placeHolderId)
            }catch (e:Exception){}
        }
        else {
            if (FileUtl.isLocalPath(url)){
                val file = File(url)
                val request = ImageRequest.Builder(imageView.context)
                    .data(file)
                    .target(imageView)
                    .placeholder(cn.welverex.lzm.connector.R.color.c9)
                    .error(cn.welverex.lzm.connector.R.color.c9)
                    .build()
                imageLoader.enqueue(request)
            }
            else {
                val request = ImageRequest.Builder(imageView.context)
                    .data(url)
                    .target(imageView)
                    .placeholder(cn.welverex.lzm.connector.R.color.c9)
                    .error(cn.welverex.lzm.connector.R.color.c9)
                    .build()
                imageLoader.enqueue(request)
            }
        }
    }

    /**
     * Grid cells decode at 200 by 200 pixels, and a second attempt reads the file as a video.
     */
    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        val imageLoader = UiUtils.getCoilLoader()
        val placeHolderId = R.mipmap.placeholder_banner
        if (url.isEmpty()) {
            try {
                imageView.setImageResource(placeHolderId)
            } catch (e: Exception) {}
        }
        else {
            if (FileUtl.isLocalPath(url)){
                val file = File(url)
                // If the first decode fails, for example because the file is a video, onError
                // builds a second request with VideoFrameUriFetcher to show a frame from the same
                // path. That retry uses the context parameter and Coil's default loader rather
                // than UiUtils.getCoilLoader(), and it has no size, placeholder or error drawable.
                val request = ImageRequest.Builder(imageView.context)
                    .data(file)
                    .target(imageView)
                    .placeholder(cn.welverex.lzm.connector.R.color.c9)
                    .error(cn.welverex.lzm.connector.R.color.c9)
                    .size(200,200)
                    .listener(onError = { request, throwable ->
                        // 加载失败，改用视频帧解码
                        val videoRequest = ImageRequest.Builder(context)
                            .data(url)
                            .target(imageView)
                            .fetcher(VideoFrameUriFetcher(context))
                            .build()
                        Coil.imageLoader(videoRequest.context).enqueue(videoRequest)
                    })
                    .build()
                // On error, the c9 error color is shown before the video-frame retry replaces it.
                imageLoader.enqueue(request)
            }
            else {
                // Remote URLs get the same video-frame retry as local files, again keyed on the
                // original string.
                val request = ImageRequest.Builder(imageView.context)
                    .data(url)
                    .target(imageView)
                    .placeholder(cn.welverex.lzm.connector.R.color.c9)
                    .error(cn.welverex.lzm.connector.R.color.c9)
                    .size(200,200)
                    .listener(onError = { request, throwable ->
                        // 加载失败，改用视频帧解码
                        val videoRequest = ImageRequest.Builder(context)
                            .data(url)
                            .target(imageView)
                            .fetcher(VideoFrameUriFetcher(context))
                            .build()
                        Coil.imageLoader(videoRequest.context).enqueue(videoRequest)
                    })
                    .build()

                imageLoader.enqueue(request)
            }
        }
    }

    /**
     * Folder covers are decoded at 180 by 180 pixels, with no video fallback, so a failed cover
     * keeps showing the c9 color.
     */
    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        val imageLoader = UiUtils.getCoilLoader()
        val placeHolderId = R.mipmap.placeholder_banner
        if (url.isEmpty()){
            try {
                imageView.setImageResource(placeHolderId)
            }catch (e:Exception){}
        }
        else {
            if (FileUtl.isLocalPath(url)){
                val file = File(url)
                val request = ImageRequest.Builder(imageView.context)
                    .data(file)
                    .target(imageView)
                    .placeholder(cn.welverex.lzm.connector.R.color.c9)
                    .error(cn.welverex.lzm.connector.R.color.c9)
                    .size(180,180)
                    .build()
                imageLoader.enqueue(request)
            }
            else {
                val request = ImageRequest.Builder(imageView.context)
                    .data(url)
                    .target(imageView)
                    .placeholder(cn.welverex.lzm.connector.R.color.c9)
                    .error(cn.welverex.lzm.connector.R.color.c9)
                    .size(180,180)
                    .build()
                imageLoader.enqueue(request)
            }
        }
    }

    /**
     * The body is empty, so a call leaves the ImageView as it is and starts no request.
     */
    override fun loadAsGifImage(context: Context, url: String, imageView: ImageView) {
    }
}
