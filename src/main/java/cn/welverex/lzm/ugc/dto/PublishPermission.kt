package cn.welverex.lzm.ugc.dto

import java.io.Serializable

/**
 * 类描述：发布帖子权限
 *
 */
data class PublishPermission(
    /**
     * 判断该用户是否有发布资讯的权限
     */
        var hasPublishContentPermit: Int,

    /**
     * 判断该用户是否有发布视频的权限
     */
        var hasPublishVideoPermit: Int,

    /**
     * 判断该用户是否为禁言用户
     */
        var isForbiddenUser: Int,

    /**
     * 判断是否为企业员工
     */
        var hasEnterpriseEmployee: Int
):Serializable
