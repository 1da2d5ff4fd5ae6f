/*
 * Base activity that picks images with one lazily created PickMediaUtil, uploads local files, and
 * shows a shared loading dialog around the work. showPhotoDialog hands selection to the picker,
 * and uploadImg turns paths into FileInfo entries for OssUploader. Both upload paths pass
 * commitContent and filed to uploadImgEmpty or uploadImgResult. Callers pair showLoading with
 * disLoading themselves, since uploadImg never touches the dialog.
 */
package cn.welverex.lzm.connector.photo

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import pub.devrel.easypermissions.AfterPermissionGranted

/**
 * base Activity的上传图片
 */
abstract class UploadBitmapActivity : BaseActivity() {

    protected val pickMediaUtil by lazy { PickMediaUtil() }

    /**
     * The dialog is created on the first showLoading or disLoading call and then reused by both.
     */
    private val loadDialog by lazy {
        LoadingDialog(this, "正在提交数据，请稍后")
            .apply { setCancel(false) }
    }

    /**
     * 显示一个loading dialog
     */
    fun showLoading() {
        loadDialog.show()
    }

    /**
     * 隐藏loading dialog
     */
    fun disLoading() {
        loadDialog.close()
    }

    /**
     * EasyPermissions calls this again after the REQ_PERMISSION request is granted, so the photo
     * fetch continues once the user allows it.
     */
    @AfterPermissionGranted(PickMediaUtil.REQ_PERMISSION)
    override fun requestPermissions() {
        pickMediaUtil.getPhoto(this)
    }

    override fun onDestroy() {
        // The picker is released before super.onDestroy.
        pickMediaUtil.destroy()
        super.onDestroy()
    }

    /**
     * 弹框选择相册图片或者相机
     * @param maxSelectNum 最多选择的张数
     */
    fun showPhotoDialog(
        maxSelectNum: Int = 3,
        selectionPicture: List<PickMediaUtil.PictureBean>? = null,
        pictureResult: PickMediaUtil.PictureResult
    ) {
        pickMediaUtil.showPhotoDialog(
            this,
            maxSelectNum = maxSelectNum,
            selectionPicture = selectionPicture,
            pictureResult = pictureResult
        )
    }

    /**
     * 上传图片
     * @param [imgComPressPathList] 本地图片列表
     * @param [ossKey] oss上传路径
     * @param [autoKey] 上传的图片是否随机命名文件名 false用原图片名
     * @param [filed] 成功或失败保存的数据
     * @param [commitContent] 完成（成功或失败）回调
     */
    fun uploadImg(
        imgComPressPathList: List<String>?,
        ossKey: String,
        autoKey: Boolean = true,
        filed: Any? = null,
        commitContent: (isSuccess: Boolean, imagUrl: String, filed: Any?) -> Unit
    ) {
        // 图片上传
        if (imgComPressPathList.isNullOrEmpty()) {
            // A null or empty list never reaches the uploader. The main-dispatcher coroutine means
            // uploadImgEmpty runs after this method returns, not during the call.
            GlobalScope.launch(Dispatchers.Main) { uploadImgEmpty(commitContent, filed) }
        } else {

            val fileInfoList = mutableListOf<FileInfo>()
            // Each path becomes one FileInfo, and every entry shares the same ossKey and autoKey.
            imgComPressPathList.forEach {
                fileInfoList.add(
                    FileInfo(it, ossKey, autoKey)
                )
            }
            OssUploader.upload(this, fileInfoList, uploadImgResult(commitContent, filed, this))
        }
    }
}
