/*
 * Adds a feedback image grid and an upload step to an upload activity. setFeedbackAddAdapter has
 * to run first, because it creates mAddAdapter. uploadImg reads that adapter by default, and
 * FeedBackPictureResult refreshes it. uploadImg either reports success at once when there is
 * nothing to send, or hands each compressed path to OssUploader with a callback that wraps
 * commitContent.
 */
package cn.welverex.lzm.connector.photo

import android.widget.GridView
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * @see FeedBackPictureResult
 * @see FeedbackAddAdapter
 * @see UploadBitmapActivity
 */
abstract class FeedBackUploadBitmapActivity : UploadBitmapActivity() {
    var mAddAdapter: FeedbackAddAdapter? = null

    /**
     * [maxSelectNum] default is 3 and [imgList] is default empty img list
     */
    fun setFeedbackAddAdapter(gridView: GridView, maxSelectNum: Int = 3, imgList: MutableList<FeedBackImg> = mutableListOf()) {
        mAddAdapter = FeedbackAddAdapter(imgList, maxSelectNum).apply {
            // The listener receives the same limit as the adapter, so picking and display agree on
            // the maximum.
            addImgListener = AddImgClickListener(this@FeedBackUploadBitmapActivity, maxSelectNum)
            gridView.adapter = this
        }
    }

    /**
     * By default this uses the adapter's items. If no adapter was set, imgList is null and the
     * empty branch runs.
     */
    fun uploadImg(imgList: List<FeedBackImg>? = mAddAdapter?.items, ossKey: String, commitContent: CommitBlock) {
        // Nothing to upload: report success right away on the main thread
        val pathList = imgList?.map { it.compressPath }
        if (pathList.isNullOrEmpty()) {
            GlobalScope.launch(Dispatchers.Main) { commitContent(true, null, null) }
        } else {
            // Each path becomes one FileInfo under the same ossKey.
            val fileList = pathList.map { FileInfo(it,ossKey, true) }
            OssUploader.upload(this, fileList, UploadResultCallback(commitContent, null, this))

        }
    }
}
