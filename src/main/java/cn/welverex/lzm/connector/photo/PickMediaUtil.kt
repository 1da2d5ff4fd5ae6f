/*
 * Wraps PictureSelector so an Activity or Fragment can pick images, take a photo or pick videos,
 * and get the picks back as PictureBean values through a PictureResult callback. Every public
 * getPhoto overload leads into the private getPhoto. That method stores the PickMediaBean options
 * and checks storage and camera permissions with EasyPermissions. It then either requests the
 * permissions or builds and launches the selector. Picked LocalMedia items build up in one list
 * kept by the instance across calls, which is used to drop repeats and to map earlier PictureBeans
 * back to media the selector shows as preselected; destroy clears it.
 */
package cn.welverex.lzm.connector.photo

import android.Manifest
import android.app.Activity
import androidx.fragment.app.Fragment
import cn.welverex.lzm.connector.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import java.io.File
import java.io.Serializable
import pub.devrel.easypermissions.EasyPermissions

/**
 * Description:媒体选择器,一定要使用[destroy]方法进行释放资源.
 *
 * 在选择器基础上增加路径相同元素过滤，实现二次选择不生成相同路径文件项
 */
class PickMediaUtil {
    //已经选择的图片集合
    private val selectionMediaList = ArrayList<LocalMedia>()
    /**
     * Options of the latest launch. Each private getPhoto call replaces them, and the
     * getPhoto(activity) and getPhoto(fragment) overloads launch again with them.
     */
    private var pickMediaBean: PickMediaBean = PickMediaBean()

    companion object {
        const val DEFAULT_MAX_SELECT_NUM = 3

        // Request code passed to EasyPermissions.requestPermissions when storage or camera
        // permission is missing.
        const val REQ_PERMISSION = 0
    }

    /**
     * Chooses what the selector opens: the image gallery, the camera for images, or the video
     * gallery. VIDEO also turns off compression and direct return on a single tap.
     */
    enum class PictureAction {
        //图片或视频选择列表
        IMAGE_LIST,

        //拍照获取单张
        CAMERA,

        //视频多选
        VIDEO
    }

    /**
     * Caller-facing form of a picked item. path is the Android Q path when the selector gives one,
     * and compressPath is empty when there is none.
     */
    data class PictureBean(
        val id: Long,
        var path: String,
        var compressPath: String,
        var uploaded: Boolean = false
    ) : Serializable {
        override fun equals(other: Any?): Boolean {
            // Equality covers id, path and compressPath but not uploaded, so a bean rebuilt from a
            // new pick equals the earlier bean whose upload flag is carried over. Anything that is
            // not a PictureBean falls back to identity comparison.
            if (other !is PictureBean) return super.equals(other)
            if (id != other.id) return false
            if (path != other.path) return false
            if (compressPath != other.compressPath) return false
            return true
        }

        /**
         * Hashes the same three fields that equals compares, so equal beans give equal hashes.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + path.hashCode()
            result = 31 * result + compressPath.hashCode()
            return result
        }
    }


    /**
     * Callback for one launch. cancel does nothing by default, so implementers only need the
     * inherited result method, which receives the mapped list.
     */
    interface PictureResult : PictureResultCallback {

        fun cancel() {}
    }

    /**
     * All options for one launch. The shorter getPhoto overloads set only the first four fields
     * and leave the rest at these defaults.
     */
    data class PickMediaBean(
        val pictureAction: PictureAction = PictureAction.IMAGE_LIST,

        //最大多选数量
        val maxSelectNum: Int = 1,

        //已选择的图片列表
        val selectionPicture: List<PictureBean>? = null,

        //选择照片结果
        val pictureResult: PictureResult? = null,

        //需要拍摄的视频最大时长,单位秒
        val videoMaxSecond: Int = 60,

        //查询最大文件大小,单位MB
        val queryMaxFileSize: Float = 20.0f,

        //最小压缩大小
        val minimumCompressSize: Int = 100,

        //最大多选视频数量
        val maxVideoSelectNum: Int = 1,

        //是否启用空数据回调
        val isReturnEmpty: Boolean = true,

        //尝试提示已选择的视频文件数量
        val isMaxSelectEnabledMask: Boolean = true,

        //最小进行选择的数量限制，默认1;不能少于1,必须少于最大可选择数量
        val minSelectNum: Int = 1
    )

    /**
     * Clears the stored media, so later duplicate filtering and preselection start from an empty
     * list.
     */
    fun destroy() {
        selectionMediaList.clear()
    }

    /**
     * 执行图片选择操作
     *
     */
    fun getPhoto(activity: Activity) {
        // Launches again with the options from the previous call. With no previous call these are
        // the defaults: image gallery, one item, no callback.
        getPhoto(activity, this.pickMediaBean)
    }

    fun getPhoto(fragment: Fragment) {
        getPhoto(fragment, this.pickMediaBean)
    }

    fun getPhoto(fragment: Fragment, pickMediaBean: PickMediaBean) {
        getPhoto(null, fragment, pickMediaBean)
    }

    /**
     * Builds a PickMediaBean from the four given values; every other option keeps its default.
     */
    fun getPhoto(
        fragment: Fragment,
        pictureAction: PictureAction,
        maxSelectNum: Int = 1,
        selectionPicture: List<PictureBean>? = null,
        pictureResult: PictureResult?
    ) {
        getPhoto(
            fragment,
            PickMediaBean(pictureAction, maxSelectNum, selectionPicture, pictureResult)
        )
    }

    fun getPhoto(activity: Activity, pickMediaBean: PickMediaBean) {
        getPhoto(activity, null, pickMediaBean)
    }

    fun getPhoto(
        activity: Activity, pictureAction: PictureAction,
        maxSelectNum: Int = 1,
        selectionPicture: List<PictureBean>? = null,
        pictureResult: PictureResult?
    ) {
        getPhoto(
            activity,
            null,
            PickMediaBean(pictureAction, maxSelectNum, selectionPicture, pictureResult)
        )
    }

    /**
     * 选择图片/拍照
     */
    private fun getPhoto(activity: Activity? = null, fragment: Fragment? = null, pickMediaBean: PickMediaBean) {
        // Without a host, nothing is launched and no callback fires.
        if (activity == null && fragment == null) return
        this.pickMediaBean = pickMediaBean
        //判断文件写入权限,照相机使用权限
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        // When an activity is given, its check decides. Otherwise the fragment's context is
        // checked, and with no fragment the result is false.
        val havePerms = activity?.let { EasyPermissions.hasPermissions(it, *perms) }
            ?: (fragment != null && EasyPermissions.hasPermissions(fragment.requireContext(), *perms))
        if (havePerms) {
            val listener = object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    // An empty pick returns without calling pictureResult. Otherwise a new item
                    // joins the stored list unless an item stored before this result has the same
                    // path, Android Q path and compress path, or the same id.
                    if (result.isEmpty()) return
                    // 提取筛选掉已经在列表的重复地址
                    selectionMediaList.addAll(result.filter { item ->
                        !selectionMediaList.any { selection ->
                            (selection.path == item.path
                                    && selection.androidQToPath == item.androidQToPath
                                    && selection.compressPath == item.compressPath)
                                    || selection.id == item.id
                        }
                    })
                    // The callback gets every item of this result, including those the filter kept
                    // out of the stored list.
                    pickMediaBean.pictureResult?.result(
                        result.map {
                            //如果启用android Q的功能,“ androidQToPath”才是具有安卓Q访问权限的路径
                            val imagePath =
                                if (!it.androidQToPath.isNullOrEmpty()) it.androidQToPath else it.path
                            // A null compressPath becomes an empty string, so the bean can be
                            // compared with the beans the caller passed in.
                            val bean =
                                PictureBean(it.id, imagePath, (it.compressPath ?: ""))
                            // Example: selectionPicture holds a bean with id 5, the same path and
                            // compress path, and uploaded true. The new bean for that item is then
                            // marked uploaded too.
                            pickMediaBean.selectionPicture?.firstOrNull { select -> select == bean }
                                ?.let { s ->
                                    bean.uploaded = s.uploaded
                                }
                            bean
                        }
                    )
                }

                // Cancelling is forwarded to pictureResult.cancel.
                override fun onCancel() {
                    pickMediaBean.pictureResult?.cancel()
                }
            }

            val selector = if (activity != null) PictureSelector.create(activity) else PictureSelector.create(fragment)

            // Each PictureAction value has a branch, and its model is configured below.
            val model = when (pickMediaBean.pictureAction) {
                PictureAction.IMAGE_LIST -> {
                    // 仅选择图片
                    selector.openGallery(PictureMimeType.ofImage())
                }
                PictureAction.CAMERA -> {
                    // 打开摄像头
                    selector.openCamera(PictureMimeType.ofImage())
                }
                PictureAction.VIDEO -> {
                    // 仅打开视频选择功能
                    selector.openGallery(PictureMimeType.ofVideo())
                }
            }
            //设置保存文件路径
            val path =
                "${activity?.filesDir ?: fragment?.activity?.filesDir ?: "/storage/emulated/0"}/compress/"
            // Compressed files go to a compress folder under the host's files directory, created
            // here if missing. The emulated storage root is used only when neither host gives a
            // files directory.
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }

            var maxSelectNum = pickMediaBean.maxSelectNum

            // Example: a maxSelectNum of 0 becomes 1 and gives SINGLE mode, while 3 stays 3 and
            // gives MULTIPLE.
            if (maxSelectNum < 1) {
                maxSelectNum = 1
            }

            val selectionMode = if (maxSelectNum > 1) PictureConfig.MULTIPLE else PictureConfig.SINGLE

            // 将已选择的图片对应到已选媒体项，找不到的项为null
            val selectionMediaList = pickMediaBean.selectionPicture?.takeIf { it.isNotEmpty() }?.map {
                // The local list shadows the field, so this.selectionMediaList reads the stored
                // media. A bean matches by id, or by an equal compress path together with a path
                // equal to the item's path or its Android Q path. Beans with no match become null
                // entries, and a null or empty selectionPicture gives null.
                this.selectionMediaList.firstOrNull { list ->
                    ((it.path == list.path
                            || it.path == list.androidQToPath) && it.compressPath == list.compressPath)
                            || it.id == list.id
                }
            }

            //设置属性
            model?.apply {
                //设置多选时是否提示已经选择的项目类型，其他的媒体不被允许选择
                isMaxSelectEnabledMask(true)
                //外部传入图片加载引擎，必传项
                loadImageEngine(ImageLoadEngine.instance)
                //最大选择数量
                maxSelectNum(maxSelectNum)
                //视频最大选择数量,不能少于1,必须少于最大可选择数量
                maxVideoSelectNum(pickMediaBean.maxVideoSelectNum)
                //最小进行选择的数量限制，默认1;不能少于1,必须少于最大可选择数量
                minSelectNum(pickMediaBean.minSelectNum)
                //是否返回一个空的数组-boolean
                isReturnEmpty(pickMediaBean.isReturnEmpty)
                //单选或多选-int
                selectionMode(selectionMode)
                //当选择模式为单选时，点击列表项，是否直接返回
                isSingleDirectReturn(pickMediaBean.pictureAction != PictureAction.VIDEO)
                //预览图片-boolean
                previewImage(true)
                //是否显示拍照按钮-boolean
                isCamera(true)
                //是否可预览视频-boolean
                previewVideo(true)
                //是否显示gif图片-boolean
                isGif(false)
                //设置压缩图片质量参数-int
                compressQuality(80)
                //是否压缩图片-boolean
                compress(!(pickMediaBean.pictureAction == PictureAction.VIDEO))
                //压缩文件保存路径-string
                compressSavePath(path)
                //尝试提示已选择的视频文件数量-boolean
                isMaxSelectEnabledMask(pickMediaBean.isMaxSelectEnabledMask)
                //查询时最大的文件大小 M-float
                queryMaxFileSize(pickMediaBean.queryMaxFileSize)
                //最小压缩大小-int
                minimumCompressSize(pickMediaBean.minimumCompressSize)
                //需要拍摄的视频的最大时长，单位秒-int
                videoMaxSecond(pickMediaBean.videoMaxSecond)
                //已经选择的图片媒体列表-LocalMedia
                selectionMedia(selectionMediaList)
                //点击回调事件
                forResult(listener)
            }
        } else {
            //请求权限
            if (activity != null) EasyPermissions.requestPermissions(
                activity,
                activity.getString(R.string.need_write_sd),
                REQ_PERMISSION,
                *perms
            )
            else if (fragment != null) EasyPermissions.requestPermissions(
                fragment,
                fragment.getString(R.string.need_write_sd),
                REQ_PERMISSION,
                *perms
            )
        }
    }
}
