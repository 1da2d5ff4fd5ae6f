package cn.welverex.lzm.ugc.ui.dialog

import android.widget.TextView

import cn.welverex.lzm.ugc.R

internal class ContentDialogUploadCallback(
        val owner: ContentDialogUploadHandler,
        private val startUploadTime: Long
) : (Boolean, Boolean, Int, Long, Long, Long, Long, Int, List<String>) -> Unit {
    override fun invoke(compressFailed: Boolean, uploadSucceeded: Boolean, totalCount: Int, successCount: Long, failedCount: Long, totalMillis: Long, compressMillis: Long, uploadMillis: Int, resUrls: List<String>) {
        // Results reach the UI thread through a view post; counts and timings are dropped
        // here.
        owner.owner.contentDialog.findViewById<TextView>(R.id.tvPublish)
                .post(ContentDialogUploadRunnable(this, compressFailed, uploadSucceeded, resUrls))

    }

}
