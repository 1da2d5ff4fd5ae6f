/*
 * Converts the add-image adapter's items to picture beans and passes them, with maxSelectNum and a
 * FeedBackPictureResult wrapping this listener, to showPhotoDialog.
 */
package cn.welverex.lzm.connector.photo

import android.view.View

/**
 * 反馈页“添加图片”格子的点击：弹出拍照/相册选择，已选图片保持选中，选择结果替换网格内容。
 */
class AddImgClickListener(val activity: FeedBackUploadBitmapActivity, private val maxSelectNum: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        activity.showPhotoDialog(
            maxSelectNum,
            activity.mAddAdapter?.items.toPictureBeanList(),
            FeedBackPictureResult(this)
        )
    }
}
