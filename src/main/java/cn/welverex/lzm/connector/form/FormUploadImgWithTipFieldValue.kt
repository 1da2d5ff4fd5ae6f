package cn.welverex.lzm.connector.form

/**
 * “上传图片（支持标注）”字段（[FieldElementCode.UPLOAD_IMAGE_WITH_TIP]）的 fieldValue（JSON）：
 * [uploader] 每一项是一张需要上传的图片的提示文字；[action] 是标题旁的按钮（name 为 "view" 查看样例、
 * "download" 下载，data 为样例内容或下载地址）。
 */
data class FormUploadImgWithTipFieldValue(
    val uploader: List<String>?,
    val action: List<Action>?
) {
    data class Action(
        val name: String?,
        val title: String?,
        val data: String?
    )
}
