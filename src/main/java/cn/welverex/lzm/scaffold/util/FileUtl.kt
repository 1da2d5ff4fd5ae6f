/*
 * Cache-storage helpers: they pick the external cache directory when one exists, otherwise the
 * internal one, and they write byte arrays and JPEG bitmaps, compute MD5 hex digests and format
 * byte counts. The splash image flow goes through saveSplash. saveSplash asks getSplashFileAddress
 * for the path, which creates the splash directory or clears it through deleteSplash. It then
 * writes the bitmap and records the URL under "splash_img_url" in SpAccessor. getSplashFile
 * returns the same path without deleting anything, for reading the cached image.
 */
package cn.welverex.lzm.scaffold.util

import android.content.Context
import android.graphics.Bitmap

import cn.welverex.lzm.common.data.SpAccessor

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileUtl {

    /**
     * _1_GB is 1024*1024*1024 = 1,073,741,824 and _1_MB is 1024*1024 = 1,048,576.
     */
    const val _1_GB = 1024 * 1024L * 1024L
    const val _1_MB = 1024 * 1024L

    /**
     * 获取私有缓存空间路径
     */
    fun getCacheFileDir(context: Context): String {
        // externalCacheDir is null when external storage is unavailable; the internal cacheDir is
        // used then.
        return if (context.externalCacheDir != null) {
            context.externalCacheDir!!.path
        } else {
            context.cacheDir.path
        }
    }

    /**
     * Makes the same external-or-internal choice as getCacheFileDir, but returns a File.
     */
    fun getCacheFile(context: Context): File {
        return if (context.externalCacheDir != null) {
            File(context.externalCacheDir!!.path)
        } else {
            File(context.cacheDir.path)
        }
    }

    /**
     * The result is null on any failure. A null bfile makes write throw a NullPointerException,
     * which is caught, so that also returns null.
     */
    fun saveFile(bfile: ByteArray?, filePath: String, fileName: String): File? {
        var bos: BufferedOutputStream? = null
        var fos: FileOutputStream? = null
        var file: File? = null
        try {
            val dir = File(filePath)
            if (!dir.exists() || dir.isDirectory) { // 判断文件目录是否存在
                dir.mkdirs()
            }
            // file is reset to null if opening or writing fails, so a non-null result means the
            // bytes were written. Errors are also printed.
            file = File(filePath + "/" + fileName)
            fos = FileOutputStream(file)
            bos = BufferedOutputStream(fos)
            bos.write(bfile)
        } catch (e: Exception) {
            e.printStackTrace()
            file = null
        } finally {
            // Closing bos flushes its buffered bytes into fos. A failure here means data may be
            // missing, so file is cleared.
            if (bos != null) {
                try {
                    bos.close()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                    file = null
                }
            }
            // bos.close has already closed fos, and closing it again has no effect. An error here
            // does not clear file, because the data was already flushed.
            if (fos != null) {
                try {
                    fos.close()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }
            }
        }
        return file
    }

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US)
    private val date = Date()

    fun getFileMD5(file: File): String? {
        // Missing files and directories both give null.
        if (!file.isFile) {
            return null
        }
        var digest: MessageDigest? = null
        var inputStream: FileInputStream? = null
        val buffer = ByteArray(1024)
        var len: Int
        try {
            digest = MessageDigest.getInstance("MD5")
            inputStream = FileInputStream(file)
            // Reads in 1024-byte chunks until -1; a 2500-byte file is read as 1024, 1024 and 452
            // bytes.
            len = inputStream.read(buffer, 0, 1024)
            while (len != -1) {
                digest.update(buffer, 0, len)
                len = inputStream.read(buffer, 0, 1024)
            }
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                inputStream?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
            return null
        }
        // Signum 1 keeps the digest positive. The result is zero-padded to 32 hex chars.
        val bigInt = BigInteger(1, digest!!.digest())
        return String.format(Locale.US, "%032x", bigInt)
    }

    fun getFileLength(file: File): Long {
        // Missing files and directories report 0, the same as an empty file.
        return if (file.exists() && file.isFile)
            file.length()
        else
            0L
    }

    fun getFileSize(length: Long): String {
        // Sizes are not rounded: 1023 gives "1023B", 1536 gives "1.5KB", 1048576 gives "1024.0KB"
        // and 1572864 gives "1.5MB".
        return if (length < 1024) {
            length.toString() + "B"
        } else if (length <= 1024 * 1024) {
            (length / 1024.0f).toString() + "KB"
        } else {
            (length / 1024.0f / 1024).toString() + "MB"
        }
    }

    /**
     * @param bitmap 保存图片
     * @param file 保存文件
     */
    @Throws(IOException::class)
    fun saveBitmap(bitmap: Bitmap, file: File?) {
        // The stream is opened outside the try, so if opening fails there is nothing to close. The
        // IOException reaches the caller.
        val outStream = BufferedOutputStream(FileOutputStream(file))
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
            outStream.flush()
        } finally {
            outStream.close()
        }
    }

    fun getSplashFile(context: Context): File {
        // Creates the directory if needed but keeps any existing image.
        val dirPath = FileUtl.getCacheFileDir(context) + "/splash"

        val dir = File(dirPath)

        if (!dir.exists()) {
            dir.mkdirs()
        }

        return File(dirPath, "splash_img.jpg")
    }

    fun getSplashFileAddress(context: Context): File {
        val dirPath = FileUtl.getCacheFileDir(context) + "/splash"
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdirs()
        } else {
            // When the directory already exists, its files and the stored URL are cleared before
            // the path is returned.
            deleteSplash(context)
        }

        return File(dirPath, "splash_img.jpg")
    }

    @Throws(IOException::class)
    fun saveSplash(bitmap: Bitmap, context: Context, imgUrl: String) {
        // The URL is stored only after the bitmap is written. If saveBitmap throws, the URL is not
        // updated.
        saveBitmap(bitmap, getSplashFileAddress(context))
        SpAccessor.put("splash_img_url", imgUrl)
    }

    fun deleteSplash(context: Context) {
        // The stored URL is cleared first, even when the directory does not exist.
        SpAccessor.put("splash_img_url", "")
        val dirPath = FileUtl.getCacheFileDir(context) + "/splash"

        val dir = File(dirPath)

        if (dir.exists() && dir.isDirectory) {
            for (item in dir.listFiles()) {
                // Only plain files are deleted; subdirectories are left in place.
                if (item.isFile) {
                    item.delete()
                }
            }
        }
    }
}
