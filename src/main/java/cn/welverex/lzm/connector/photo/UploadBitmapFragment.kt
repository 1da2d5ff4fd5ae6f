package cn.welverex.lzm.connector.photo

import androidx.annotation.LayoutRes
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import pub.devrel.easypermissions.AfterPermissionGranted

/**
 * base Fragment的上传图片，与 [UploadBitmapActivity] 对应
 */
abstract class UploadBitmapFragment : BaseFragment {

    constructor() : super()
    constructor(@LayoutRes layoutId: Int) : super(layoutId)

    /**
     * Created on first use and released in onDestroy.
     */
    protected val pickMediaUtil by lazy { PickMediaUtil() }

    /**
     * EasyPermissions calls this again once the permissions for request code 0 are granted; the
     * pick then goes on with the options of the call that asked for them.
     */
    @AfterPermissionGranted(PickMediaUtil.REQ_PERMISSION)
    override fun requestPermissions() {
        pickMediaUtil.getPhoto(this)
    }

    override fun onDestroy() {
        pickMediaUtil.destroy()
        super.onDestroy()
    }

    /**
     * 弹框选择相册图片或者相机，选择从本页面发起，结果回到本页面
     * @param maxSelectNum 最多选择的张数
     */
    fun showPhotoDialog(
        maxSelectNum: Int = 3,
        selectionPicture: List<PickMediaUtil.PictureBean>? = null,
        pictureResult: PickMediaUtil.PictureResult
    ) {
        pickMediaUtil.showPhotoDialog(
            requireActivity(),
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
        if (imgComPressPathList.isNullOrEmpty()) {
            GlobalScope.launch(Dispatchers.Main) { uploadImgEmpty(commitContent, filed) }
        } else {
            val fileInfoList = imgComPressPathList.map { FileInfo(it, ossKey, autoKey) }
            OssUploader.upload(requireContext(), fileInfoList, uploadImgResult(commitContent, filed, requireContext()))
        }
    }
}
