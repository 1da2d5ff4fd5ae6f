package cn.welverex.lzm.common.data.scan

/**
 * 二维码内容，也以 JSON 保存在 SP "scan_entity"
 *
 * @param bizType jumpControl（有时间限制，可保留入口）或 jumpDirect（直接跳转）
 * @param project 项目名，须与本应用的 project_name 一致
 */
data class ScanEntity(
    var jumpType: Int = 0,
    var jumpId: Int = 0,
    var infoUrl: String? = null,
    var bizType: String? = null,
    var bizTitle: String? = null,
    var bizExt: BizExt = BizExt(),
    var project: String? = null
) {
    /**
     * jumpControl 的时间范围（毫秒）和是否在扫码页保留入口
     */
    data class BizExt(
        var startTime: Long = 0,
        var endTime: Long = 0,
        var isRetainEntrance: Boolean = false
    )
}
