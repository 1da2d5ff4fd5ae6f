/*
 * Turns OssUploader's nine-value report into a single call of the commit block with a success
 * flag, the URLs or null, and the caller's filed value. uploadImgEmpty and uploadImgResult serve
 * UploadBitmapFragment.uploadImg, whose block takes a non-null String. An empty list reports
 * success with "". uploadImgResult's wrapper turns a null URL string into "".
 */
package cn.welverex.lzm.connector.photo

import android.content.Context
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.connector.R

/**
 * [cn.welverex.lzm.common.util.OssUploader] 的回调：上传完成后在主线程调用一次 [commitContent]。
 * 压缩失败时另弹提示框；成功时传回按顺序以逗号连接的图片地址。
 */
class UploadResultCallback(
    private val commitContent: CommitBlock,
    private val filed: Any?,
    private val activity: Context
) : (Boolean, Boolean, Int, Long, Long, Long, Long, Int, MutableList<String>) -> Unit {

    /**
     * Only compressFailed, uploadSucceeded and resUrls are read; the counts and timings are not
     * used.
     */
    override fun invoke(
        compressFailed: Boolean,
        uploadSucceeded: Boolean,
        totalCount: Int,
        successCount: Long,
        failedCount: Long,
        totalMillis: Long,
        compressMillis: Long,
        uploadMillis: Int,
        resUrls: MutableList<String>
    ) {
        // Compression failure is checked first, so it overrides uploadSucceeded, and the commit
        // block runs before the dialog is shown.
        if (compressFailed) {
            commitContent(false, null, filed)
            TipManager.showDialog(
                activity, activity.getString(R.string.dialog_tip_title),
                activity.getString(R.string.compress_failed)
            )
            return
        }
        if (uploadSucceeded) {
            commitContent(true, resUrls.joinToString(","), filed)
        } else {
            commitContent(false, null, filed)
        }
    }
}

/**
 * 没有图片要上传：直接算作成功，图片地址为空。
 */
internal fun uploadImgEmpty(commitContent: (Boolean, String, Any?) -> Unit, filed: Any?) {
    commitContent(true, "", filed)
}

/**
 * 上传页 uploadImg 的 OssUploader 回调，失败时图片地址为空串。
 */
internal fun uploadImgResult(
    commitContent: (Boolean, String, Any?) -> Unit,
    filed: Any?,
    activity: Context
) = UploadResultCallback({ success, urls, f -> commitContent(success, urls ?: "", f) }, filed, activity)
