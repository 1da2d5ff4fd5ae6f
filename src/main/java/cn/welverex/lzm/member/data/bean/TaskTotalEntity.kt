package cn.welverex.lzm.member.data.bean

/**
 * Newbie and common tasks arrive as separate lists beside value.
 */
data class TaskTotalEntity(
    val value: Int,
    val newbieTasks: List<TaskEntity>,
    val commonTasks: List<TaskEntity>,
)
