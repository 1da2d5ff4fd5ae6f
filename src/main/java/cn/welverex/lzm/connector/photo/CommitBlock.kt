package cn.welverex.lzm.connector.photo

/**
 * 图片上传完成回调：(是否成功, 上传后的图片地址（逗号分隔）, 调用方传入的数据)
 */
typealias CommitBlock = (isSuccess: Boolean, imgUrls: String?, filed: Any?) -> Unit
