/*
 * Gives refund screens a photo grid and an image upload step. setFeedbackAddAdapter needs to run
 * first: it builds the RefundAddAdapter, wires its add-image click to the photo picker and stores
 * it in mAddAdapter, whose items uploadImg uses by default. uploadImg sends each image's
 * compressPath to OssUploader and reports the outcome through commitContent on the main thread.
 */
package cn.welverex.lzm.ec.ui

import android.view.View
import android.widget.GridView
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.photo.FeedBackImg
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.lzm.connector.photo.toFeedBackImgList
import cn.welverex.lzm.connector.photo.toPictureBeanList
import cn.welverex.lzm.ec.adapter.RefundAddAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class RefundUploadBitmapActivity: UploadBitmapActivity() {


    fun setFeedbackAddAdapter(gridView: GridView, maxSelectNum: Int = 3, imgList: MutableList<FeedBackImg> = ArrayList()) {
        mAddAdapter = RefundAddAdapter(imgList, maxSelectNum).apply {
            addImgListener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The current items go to the picker as its existing selection, and the
                    // picker's result replaces the adapter data through refreshData.
                    showPhotoDialog(maxSelectNum, mAddAdapter?.items?.toPictureBeanList(), object: PickMediaUtil.PictureResult {
                        override fun result(pathList: MutableList<PickMediaUtil.PictureBean>) {
                            mAddAdapter?.refreshData(pathList.toFeedBackImgList())
                        }
                    })
                }

            }
        }
        gridView.adapter = mAddAdapter
    }

    fun uploadImg (imgList: List<FeedBackImg>? = mAddAdapter?.items, ossKey: String,
                   commitContent: (Boolean, String, Any?) -> Unit) {
        val files = imgList?.map {
            it.compressPath
        }
        // A null list or one with no images counts as success with an empty URL string, so the
        // caller can commit without pictures.
        if (files.isNullOrEmpty()) {
            GlobalScope.launch(Dispatchers.Main) {  //这里访问UI，必须在主线程中
                commitContent(true, "", null)
            }
        } else {
            val fileInfos = files.map { path ->
                FileInfo(path, ossKey, true)
            }
            OssUploader.upload (this,
                fileInfos,
                { compressFailed: Boolean, uploadFinished: Boolean, progress: Int, uploadedBytes: Long, totalBytes: Long, speedBps: Long, estimatedRemainingSeconds: Long, failedCount: Int, resUrls: List<String> ->
                    if (compressFailed) {
                        GlobalScope.launch(Dispatchers.Main) {  //这里访问UI，必须在主线程中
                            commitContent(false, "", null)
                        }
                        TipManager.showDialog(this, getString(R.string.dialog_tip_title),
                                getString(R.string.compress_failed))
                    } else if (uploadFinished) {
                        // For example, two uploaded URLs a and b become "a,b".
                        val res = resUrls.joinToString(",")
                        GlobalScope.launch(Dispatchers.Main) {  //这里访问UI，必须在主线程中
                            commitContent(true, res, null)
                        }
                    }
                })
        }
    }

    /**
     * Null until setFeedbackAddAdapter runs, in which case uploadImg's default list is null and it
     * takes the empty-list path.
     */
    var mAddAdapter: RefundAddAdapter? = null
}
