package cn.welverex.lzm.ugc.ui.dialog

import android.widget.TextView

import cn.welverex.lzm.ugc.R

internal class ContentDialogUploadCallback(
        val owner: ContentDialogUploadHandler,
        private val startUploadTime: Long
) : (Boolean, Boolean, Int, Long, Long, Long, Long, Int, List<String>) -> Unit {
    override fun invoke(flag1: Boolean, flag2: Boolean, count: Int, time1: Long, time2: Long, time3: Long, time4: Long, index: Int, resUrls: List<String>) {
        // Results reach the UI thread through a view post; counts, timings and the index are
        // dropped here.
        owner.owner.contentDialog.findViewById<TextView>(R.id.tvPublish)
                .post(ContentDialogUploadRunnable(this, flag1, flag2, resUrls))

    }

}
