/*
 * Groups an integer value with separate mutable lists of newbie and common tasks.
 */
package cn.welverex.lzm.member.data.bean

data class TaskTotalEntity(
    val value: Int,
    val newbieTasks: MutableList<TaskEntity>,
    val commonTasks: MutableList<TaskEntity>,
)
