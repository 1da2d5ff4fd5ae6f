package cn.welverex.lzm.common.util

/**
 * 视频信息
 *
 * @param duration 时长（毫秒）
 * @param width 显示宽度（已按旋转角度调整）
 * @param height 显示高度
 */
data class VideoInfo(val duration: Long, val width: Int, val height: Int)
