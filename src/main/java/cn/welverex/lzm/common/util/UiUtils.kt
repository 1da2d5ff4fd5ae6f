/*
 * Builds a single Coil ImageLoader when the companion's property is first initialised and installs
 * it as Coil's process-wide loader. The loader is built on the BaseApp instance and registers a
 * GIF-capable decoder chosen by API level. downloadImage fetches an image through whatever loader
 * Coil currently holds, and setImageResource passes its arguments on to setSvgImage unchanged.
 */
package cn.welverex.lzm.common.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.ImageView

import cn.welverex.lzm.common.BaseApp

import coil.Coil
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest

class UiUtils {
    companion object {
        /**
         * The JVM getter is renamed so that it does not clash with the explicit getCoilLoader()
         * function declared below.
         */
        @get:JvmName("coilLoaderValue")
        val coilLoader: ImageLoader = run {
            val loader = ImageLoader.Builder(BaseApp.instance()).componentRegistry {
                // Android P (API 28) and later use the platform ImageDecoder path; older versions
                // fall back to Coil's own GifDecoder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder())
                } else {
                    add(GifDecoder())
                }
            }.build()
            loader.let { Coil.setImageLoader(it) }
            loader
        }

        fun getCoilLoader(): ImageLoader = coilLoader

        suspend fun downloadImage(context: Context, path: String): Drawable? {
            val metaRequest = ImageRequest.Builder(context).data(path).build()
            // execute suspends until the request finishes; a failed request yields a null drawable
            // because this request sets no error drawable.
            return Coil.imageLoader(metaRequest.context).execute(metaRequest).drawable
        }

        fun setImageResource(imageView: ImageView, drawableResId: Int, colorResId: Int) {
            setSvgImage(imageView, drawableResId, colorResId)
        }
    }
}
