package cn.welverex.lzm.connector.push.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import cn.welverex.lzm.common.data.bean.BannerInfoEntity

import java.io.Serializable

/**
 * 推送消息，个推透传内容（Gson）解析而来，存于表 push_table。
 *
 * The columns are declared in the order the push module's PushDao_Impl binds them.
 */
@Entity(tableName = "push_table")
class PushMessage : Serializable {

    /**
     * 本地自增主键，0 表示尚未保存
     */
    @PrimaryKey(autoGenerate = true)
    var objId: Long = 0

    /**
     * 接收消息的手机号
     */
    var receiverPhone: String? = null

    /**
     * 消息 id
     */
    var id: String? = null

    /**
     * 消息大类：1 通知，2 业务交易，4 物业助手，5 视频通话
     */
    var kinds: Int = 0

    /**
     * 消息类型：11-17、41 通知类，21、42 业务类，43 物业助手，51 视频来电
     */
    var type: Int = 0

    /**
     * 接收时间（毫秒）
     */
    var currentTime: Long = 0

    var title: String? = null

    var content: String? = null

    /**
     * 是否已读（isRead() / setRead()）
     */
    var isRead: Boolean = false

    var message: String? = null

    /**
     * 版本更新消息的目标版本
     */
    var targetVersion: String? = null

    /**
     * 1 为强制提醒（弹窗）
     */
    @get:JvmName("getIsForce")
    @set:JvmName("setIsForce")
    var isForce: Int = 0

    var hash: String? = null

    var url: String? = null

    var orderId: Int = 0

    var orderSn: String? = null

    var companyId: Int = 0

    var userId: Int = 0

    /**
     * 企业授权状态：0 待确认，111 已确认，222 已拒绝
     */
    var verifyStatus: Int = 0

    var recordId: Int = 0

    var jumpType: Int = 0

    var jumpId: Int = 0

    var imageUrl: String? = null

    var infoUrl: String? = null

    /**
     * 消息中心的分组（PushServiceHelper 的 kinds）：类型 11-17、41 为 1，21、42 为 2，43 为 4，
     * 其他类型用 [kinds]
     */
    @get:Ignore
    val foregroundType: Int
        get() = when (type) {
            in 11..17, 41 -> 1
            21, 42 -> 2
            43 -> 4
            else -> kinds
        }

    /**
     * 转为广告位信息，交给 RouterJumpUtil.onBannerJump 跳转
     */
    fun toBannerInfo(): BannerInfoEntity {
        val banner = BannerInfoEntity()
        banner.id = jumpId
        banner.title = title
        banner.imageUrl = imageUrl ?: ""
        banner.infoUrl = if (infoUrl.isNullOrEmpty()) url else infoUrl
        banner.jumpType = jumpType
        banner.jumpId = jumpId
        return banner
    }

    override fun toString(): String {
        return "PushMessage(objId=$objId, id=$id, kinds=$kinds, type=$type, title=$title, isRead=$isRead)"
    }
}
