/*
 * Shared file helpers that pick the app cache folder (external if available, otherwise internal),
 * write bytes and bitmaps, hash files with MD5, and format sizes. They also keep a single splash
 * image under cache/splash, with its source URL stored in SpAccessor under "splash_img_url".
 * saveSplash skips the write when the URL matches the stored one. Otherwise it empties the folder,
 * writes a timestamped JPEG and records the URL. getSplash returns a file from that folder, or
 * clears the record when none exists so that the next save writes again.
 */
package cn.welverex.lzm.common.util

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
     * Sizes in bytes, for example _1_GB is 1073741824.
     */
    const val _1_MB = 1024*1024L
    const val _1_GB = 1024 * _1_MB

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US)
    private val date = Date()

    /**
     * 缓存目录，优先使用外部缓存目录，否则使用内部缓存目录
     */
    fun getCacheFileDir(context: Context): String {
        return if (context.externalCacheDir != null) context.externalCacheDir!!.path
        else context.cacheDir.path
    }

    /**
     * Uses the same external-or-internal choice as getCacheFileDir, but returns a File.
     */
    fun getCacheFile(context: Context): File {
        val parentPath =
            if (context.externalCacheDir != null) context.externalCacheDir!!.path
            else context.cacheDir.path
        return File(parentPath)
    }

    @Synchronized
    fun writeToFile(context: Context?, type: Char, tag: String, msg: String) {
    }

    /**
     * 将byte[]写入file文件中
     *
     * @param bfile 源数据
     * @param filePath 文件路径
     * @param fileName 文件名称
     */
    fun saveFile(bfile: ByteArray?, filePath: String, fileName: String): File? {
        var bos: BufferedOutputStream? = null
        var fos: FileOutputStream? = null
        var file: File? = null
        try {
            val dir = File(filePath)
            if (!dir.exists() || dir.isDirectory) {
                dir.mkdirs()
            }
            file = File("$filePath/$fileName")
            fos = FileOutputStream(file)
            bos = BufferedOutputStream(fos)
            // A null array throws here. The exception is logged and null is returned.
            bos.write(bfile!!)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any file already created by FileOutputStream stays on disk even though null is
            // returned.
            file = null
        } finally {
            if (bos != null) {
                try {
                    bos.close()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                    // Closing flushes the buffer, so a failed close means the bytes may not have
                    // been written and the result is treated as failed.
                    file = null
                }

            }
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

    /**
     * 取单个文件的MD5值
     * @param file
     * @return
     */
    fun getFileMD5(file: File): String? {
        // Directories and missing paths give null.
        if (!file.isFile) {
            return null
        }
        val digest: MessageDigest
        val `in`: FileInputStream
        // The file is read in 1024-byte chunks, so it is never held in memory as a whole.
        val buffer = ByteArray(1024)
        var len: Int
        try {
            digest = MessageDigest.getInstance("MD5")
            `in` = FileInputStream(file)
            try {
                len = `in`.read(buffer, 0, 1024)
                // read returns -1 at end of stream, which ends the loop.
                while (len != -1) {
                    digest.update(buffer, 0, len)
                    len = `in`.read(buffer, 0, 1024)
                }
            } finally {
                `in`.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        // Signum 1 keeps the value non-negative. Zero padding keeps the result at 32 hex digits.
        val bigInt = BigInteger(1, digest.digest())

        return String.format(Locale.US, "%032x", bigInt)

    }

    /**
     * 检测文件是否存在，存在返回文件长度，不存在返回0
     * @param file 文件
     * @return 文件长度
     */
    fun getFileLength(file: File): Long {
        // A missing path or a directory gives 0.
        return if (file.exists() && file.isFile) {
            file.length()
        } else 0
    }

    /**
     * kb mb转化单位
     */
    fun getFileSize(size: Long): String {
        // Division is on whole numbers before conversion, for example 500 gives "500B", 1536 gives
        // "1.0KB", 1048576 gives "1024.0KB" because the test uses <=, and 3500000 gives "3.0MB".
        if (size < 1024L) {
            return size.toString() + "B"
        }
        return if (size <= 1024 * 1024L) {
            (size / 1024L).toFloat().toString() + "KB"
        } else (size / 1024 / 1024L).toFloat().toString() + "MB"
    }

    /**
     * 保存bitmap到file
     *
     * @param bitmap 源数据
     * @param file 保存文件
     */
    @Throws(IOException::class)
    fun saveBitmap(bitmap: Bitmap, file: File?) {
        // FileOutputStream creates or truncates the file. A null file throws here, before the try
        // block.
        val bos = BufferedOutputStream(FileOutputStream(file))
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            bos.flush()
        } finally {
            bos.close()
        }
    }

    /**
     * 保存开屏广告图片
     * @param bitmap 图片
     */
    @Throws(IOException::class)
    fun saveSplash(bitmap: Bitmap,context: Context,imgUrl:String){
        // Skips the write when the same URL was saved last.
        if(SpAccessor.getString("splash_img_url", "") == imgUrl){
            return
        }else{
            val dirPath = "${getCacheFileDir(context)}/splash"
            val dir = File(dirPath)
            if(!dir.exists()){
                dir.mkdirs()
            }else{
                // Empties the existing folder so that it holds only one splash file.
                deleteSplash(context)
            }
            // The name carries the current time in seconds.
            val file = File(dirPath,"splash_img${System.currentTimeMillis() / 1000}.jpg")
            saveBitmap(bitmap, file)
            // The URL is recorded only after the bitmap is written, so a throwing saveBitmap never
            // marks this URL as saved.
            SpAccessor.put("splash_img_url",imgUrl)
        }
    }

    /**
     * 删除开屏广告图
     */
    fun deleteSplash(context: Context){
        SpAccessor.put("splash_img_url","")
        val dirPath = "${getCacheFileDir(context)}/splash"
        val dir = File(dirPath)
        if(dir.exists() && dir.isDirectory){
            // Only plain files are deleted, and subfolders are left alone.
            dir.listFiles().forEachIndexed { index, file ->
                if (file.isFile){
                    file.delete()
                }
            }
        }
    }

    /**
     * 获取开屏广告图
     */
    fun getSplash(context:Context):File?{
        val dirPath = "${getCacheFileDir(context)}/splash"
        val dir = File(dirPath)
        if(dir.exists() && dir.isDirectory){
            // The first plain file found in the listing is returned, and listing order is not
            // guaranteed.
            dir.listFiles().forEachIndexed { index, file ->
                if (file.isFile){
                    return file
                }
            }
        }
        // Clearing the record makes the next saveSplash write even for a URL seen before.
        SpAccessor.put("splash_img_url","")
        return null
    }

    /**
     * 检测是否本地文件
     * @param source  file absolute path or url
     * @return
     */
    fun isLocalPath(source: String): Boolean {
        // True for any existing path, directories included. A URL gives false unless it also names
        // an existing local path.
        return File(source).exists()
    }
}
