package cn.welverex.lzm.ugc.consts

/**
 * OSS 处理参数
 */
object OssParams{

    /**
     * 截取视频第一帧作为 jpg 图片
     */
    const val videoFirstFrame: String = "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast"

}
