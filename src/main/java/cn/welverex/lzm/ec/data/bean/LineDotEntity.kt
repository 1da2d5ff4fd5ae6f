package cn.welverex.lzm.ec.data.bean

/**
 * 进度线上的一个节点: its name, whether it is reached (high), and its drawn x position
 */
class LineDotEntity(var name: String, var isHigh: Boolean) {
    var x: Float = 0f
}
