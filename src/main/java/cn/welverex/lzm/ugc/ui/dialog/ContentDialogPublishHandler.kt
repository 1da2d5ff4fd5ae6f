/*
 * Runs the publish button's flow. The click handler checks the text and disables the button, then
 * takes one of four paths: reuse the URLs from a previous upload, upload the video, upload the
 * pictures, or commit with no media. Upload results arrive in runnables. On success they record
 * the URLs on AddCommentDialog, clear needUpload and call commit; on failure they show a toast and
 * re-enable the button.
 */
package cn.welverex.lzm.ugc.ui.dialog

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.ugc.R

/**
 * "发布" 的点击: 正文不能为空; 有视频先传视频([ContentDialogPublishCallback]),
 * 有图片先传图片([ContentDialogUploadHandler]), 媒体已传过则直接提交
 */
internal class ContentDialogPublishHandler(
    val contentDialog: AddCommentDialog.ContentDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val dialog = contentDialog.mAddCommentDialog
        val content = contentDialog.findViewById<EditText>(R.id.etContent).text.toString().trim()
        // An empty or blank body stops here with the button still enabled.
        if (content.isEmpty()) {
            TipManager.showToast(contentDialog.context, "请输入内容")
            return
        }
        // The button is disabled before any upload starts, so a second tap cannot start another;
        // both upload failure paths re-enable it.
        contentDialog.findViewById<TextView>(R.id.tvPublish).isEnabled = false
        val video = dialog.videoEntity
        when {
            // When nothing has changed since the last successful upload, the stored URLs are sent
            // again without uploading.
            !dialog.needUpload -> dialog.commit(dialog.uploadedImages, dialog.uploadedVideo)
            // Video is checked before pictures; getMedia clears one kind whenever the other is
            // chosen.
            video != null -> OssUploader.upload(contentDialog.context,
                listOf(FileInfo(video.path, "ugc/video")), ContentDialogPublishCallback(this))
            dialog.medias.isNotEmpty() -> ContentDialogUploadHandler(this).upload()
            else -> {
                dialog.uploadedImages = null
                dialog.uploadedVideo = null
                dialog.needUpload = false
                dialog.commit(null, null)
            }
        }
    }
}

/**
 * 视频上传结果(主线程): 成功则以视频地址提交, 失败则提示并恢复发布按钮
 */
internal class ContentDialogPublishRunnable(
    private val callback: ContentDialogPublishCallback,
    private val compressFailed: Boolean,
    private val uploadSucceeded: Boolean,
    private val resUrls: List<String>
) : Runnable {
    override fun run() {
        val contentDialog = callback.owner.contentDialog
        val dialog = contentDialog.mAddCommentDialog
        // An empty URL list also counts as a failure here, since only resUrls[0] is used.
        if (compressFailed || !uploadSucceeded || resUrls.isEmpty()) {
            TipManager.showToast(contentDialog.context, "视频上传失败，请重试")
            dialog.enablePublishButton()
            return
        }
        dialog.uploadedImages = null
        dialog.uploadedVideo = resUrls[0]
        // Recording the URL and clearing needUpload lets a resubmit reuse this video without
        // uploading it again.
        dialog.needUpload = false
        dialog.commit(null, resUrls[0])
    }
}

/**
 * 上传已选图片
 */
internal class ContentDialogUploadHandler(val owner: ContentDialogPublishHandler) {
    fun upload() {
        val contentDialog = owner.contentDialog
        val files = contentDialog.mAddCommentDialog.medias.map {
            // A non-empty compressed path is preferred over the original.
            FileInfo(if (it.compressPath.isNotEmpty()) it.compressPath else it.path, "ugc/image")
        }
        OssUploader.upload(contentDialog.context, files, ContentDialogUploadCallback(this, System.currentTimeMillis()))
    }
}

/**
 * 图片上传结果(主线程): 成功则以逗号连接的地址提交, 失败则提示并恢复发布按钮
 */
internal class ContentDialogUploadRunnable(
    private val callback: ContentDialogUploadCallback,
    private val compressFailed: Boolean,
    private val uploadSucceeded: Boolean,
    private val resUrls: List<String>
) : Runnable {
    override fun run() {
        val contentDialog = callback.owner.owner.contentDialog
        val dialog = contentDialog.mAddCommentDialog
        // Success joins all URLs with commas, e.g. [a, b] becomes "a,b"; an empty list gives an
        // empty string.
        if (compressFailed || !uploadSucceeded) {
            TipManager.showToast(contentDialog.context, "图片上传失败，请重试")
            dialog.enablePublishButton()
            return
        }
        val images = resUrls.joinToString(",")
        dialog.uploadedImages = images
        dialog.uploadedVideo = null
        dialog.needUpload = false
        dialog.commit(images, null)
    }
}
