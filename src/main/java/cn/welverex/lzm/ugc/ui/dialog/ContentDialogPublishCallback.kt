/*
 * Nine-argument result callback that moves handling onto the UI thread by posting a
 * ContentDialogPublishRunnable to the tvPublish view.
 */
package cn.welverex.lzm.ugc.ui.dialog

import android.widget.TextView

import cn.welverex.lzm.ugc.R

internal class ContentDialogPublishCallback(val owner: ContentDialogPublishHandler
) : (Boolean, Boolean, Int, Long, Long, Long, Long, Int, List<String>) -> Unit {
    override fun invoke(compressFailed: Boolean, uploadSucceeded: Boolean, totalCount: Int, successCount: Long, failedCount: Long, totalMillis: Long, compressMillis: Long, uploadMillis: Int, resUrls: List<String>) {
        // Only the two flags and resUrls are forwarded; counts and timings are dropped, and
        // View.post runs the runnable on the main thread.
        owner.contentDialog.findViewById<TextView>(R.id.tvPublish)
                .post(ContentDialogPublishRunnable(this, compressFailed, uploadSucceeded, resUrls))
    }


}
