package cn.welverex.lzm.member.data.bean

/**
 * 展开任务组
 * @param title 任务组名
 * @param list 任务列表
 */
class ExpandEntity(val title: String, var list: MutableList<TaskEntity>)
