package cn.welverex.lzm.connector.photo

import java.io.Serializable

/**
 * 反馈/表单里的一张图片。
 * @param imgPath 显示用的路径（本地文件或网络地址）
 * @param compressPath 上传用的压缩文件路径
 * @param isUploaded 是否已上传
 */
data class FeedBackImg(
    val id: Long,
    val imgPath: String,
    val compressPath: String,
    var isUploaded: Boolean = false
) : Serializable {

    /**
     * 已在服务器上的图片（网络地址），无需再上传。
     */
    constructor(url: String) : this(0L, url, url, true)
}
