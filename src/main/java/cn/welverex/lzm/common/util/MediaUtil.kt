/*
 * Reads image bounds without decoding pixels, and reads video duration, size and a thumbnail frame
 * through MediaMetadataRetriever, which is released in a finally block after each video read.
 */
package cn.welverex.lzm.common.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever

object MediaUtil {
    /**
     * 只解码图片边界，取出图片的宽度与高度
     * <p>返回的Options中outWidth表示宽度，outHeight表示高度
     *
     * @return
     */
    fun getPictureOptions(filePath:String): BitmapFactory.Options {
        val options = BitmapFactory.Options()
        // With bounds-only decoding, decodeFile returns no bitmap but fills outWidth and
        // outHeight, which stay -1 if the file cannot be decoded.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        return options
    }

    fun getVideoInfo(filePath: String): VideoInfo {
        var duration: Long = 0
        var width = 0
        var height = 0
        val mmr = MediaMetadataRetriever()
        try {
        mmr.setDataSource(filePath)
        // The duration is in milliseconds.
        duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
        width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
        height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
        // Only a rotation of "90" swaps the values. For example, a 1920x1080 recording at 90 gives
        // width 1080 and height 1920.
        return if("90" == mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION))
            VideoInfo(duration,height,width)
        else
            VideoInfo(duration,width,height)
        } finally {
            // The retriever is released on both return and exception.
            mmr.release()
        }
    }

    fun getVideoThumb(path: String): Bitmap {
        val media = MediaMetadataRetriever()
        try {
        media.setDataSource(path)
        return media.frameAtTime
        } finally {
            media.release()
        }
    }
}
