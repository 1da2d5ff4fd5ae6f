package cn.welverex.lzm.member.data.bean

/**
 * 完成任务规则实体
 */
data class TaskRuleInfo(
    val rule1: String,
    val img1: Int,
    val rule2: String,
    val img2: Int,
    val btnText: String,
)
