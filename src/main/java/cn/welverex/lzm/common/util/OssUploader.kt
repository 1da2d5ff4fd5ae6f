package cn.welverex.lzm.common.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.data.service.CommonService
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.net.UrlManager

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 上传结果回调（在主线程调用一次）：
 * (压缩失败, 全部上传成功, 文件数, 成功数, 失败数, 总耗时ms, 压缩耗时ms, 上传耗时ms, 文件地址)。
 * The addresses follow the order of the files and hold only the uploaded ones.
 */
typealias OssUploadCallback = (
    compressFailed: Boolean,
    uploadSucceeded: Boolean,
    totalCount: Int,
    successCount: Long,
    failedCount: Long,
    totalMillis: Long,
    compressMillis: Long,
    uploadMillis: Int,
    resUrls: MutableList<String>
) -> Unit

/**
 * 文件上传。
 *
 * Images are first scaled to at most [MAX_SIDE] px on the longer side and saved as JPEG (files
 * that are not images are sent as they are). Each file is then posted as multipart form data
 * (`key`, `file`) to [CommonService.upload] (`business/v1/oss/files` on [UrlManager.baseUrl]).
 * The key is [FileInfo.fileKey] itself, or `fileKey/<uuid>.<ext>` when [FileInfo.autoKey] is true;
 * the file's address is [UrlManager.ossDomain] + key.
 */
object OssUploader {

    private const val MAX_SIDE = 1280
    private const val MIN_COMPRESS_SIZE = 200 * 1024L
    private const val QUALITY = 80

    private val service by lazy { RetrofitManager.create(CommonService::class.java) }

    fun upload(context: Context, fileInfos: List<FileInfo>, onProgress: OssUploadCallback) {
        val appContext = context.applicationContext ?: context
        val infos = fileInfos.toList()
        GlobalScope.launch(Dispatchers.IO) {
            val start = System.currentTimeMillis()
            val files = try {
                infos.map { compress(appContext, it.path) }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val compressMillis = System.currentTimeMillis() - start
            if (files == null) {
                withContext(Dispatchers.Main) {
                    onProgress(true, false, infos.size, 0, 0, compressMillis, compressMillis, 0, mutableListOf())
                }
                return@launch
            }

            val urls = mutableListOf<String>()
            var failed = 0L
            infos.forEachIndexed { index, info ->
                val file = files[index]
                val key = objectKey(info, file)
                if (send(key, file)) {
                    urls.add(UrlManager.ossDomain + key)
                } else {
                    failed++
                }
            }
            val end = System.currentTimeMillis()
            withContext(Dispatchers.Main) {
                if (failed > 0) {
                    appContext.toast(R.string.common_core_upload_failed)
                }
                onProgress(
                    false, failed == 0L, infos.size, urls.size.toLong(), failed,
                    end - start, compressMillis, (end - start - compressMillis).toInt(), urls
                )
            }
        }
    }

    private fun objectKey(info: FileInfo, file: File): String {
        if (!info.autoKey) return info.fileKey
        val ext = file.extension.let { if (it.isEmpty()) "" else ".$it" }
        return info.fileKey.trimEnd('/') + "/" + UUID.randomUUID().toString().replace("-", "") + ext
    }

    private fun send(key: String, file: File): Boolean {
        return try {
            val mediaType = (if (file.extension.equals("jpg", true) || file.extension.equals("jpeg", true))
                "image/jpeg" else "application/octet-stream").toMediaType()
            val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody(mediaType))
            val response = service.upload(key.toRequestBody("text/plain".toMediaType()), part).execute()
            response.isSuccessful && response.body()?.success() == true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * @return the file to upload: a scaled JPEG copy in the cache, or the original
     * @throws IOException when the file is missing or the image cannot be written
     */
    private fun compress(context: Context, path: String): File {
        val source = File(path)
        if (!source.exists()) throw FileNotFoundException(path)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        val longSide = max(bounds.outWidth, bounds.outHeight)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return source
        if (source.length() <= MIN_COMPRESS_SIZE && longSide <= MAX_SIDE) return source

        var sample = 1
        while (longSide / sample > MAX_SIDE) {
            sample *= 2
        }
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IOException("cannot decode $path")
        val dir = File(context.cacheDir, "oss_upload")
        if (!dir.exists() && !dir.mkdirs()) throw IOException("cannot create $dir")
        val target = File(dir, UUID.randomUUID().toString().replace("-", "") + ".jpg")
        FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        bitmap.recycle()
        return target
    }
}
