package cn.welverex.lzm.connector.photo

import java.io.Serializable

/**
 * 带提示的图片：[tip] 是该格子要求上传的内容说明，[pictureBean] 为已选择的图片（未选择时为空）。
 */
data class TipPhotoBean(
    val tip: String?,
    var pictureBean: PickMediaUtil.PictureBean? = null
) : Serializable
