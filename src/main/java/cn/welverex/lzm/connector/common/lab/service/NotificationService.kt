package cn.welverex.lzm.connector.common.lab.service

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 推送通知（路由 "/push/NotificationService"）
 */
interface NotificationService : IProvider {
    /**
     * 个推 ClientId，没有时为空字符串
     */
    fun getPushId(): String

    /**
     * 以 [content] 为透传内容模拟一条推送
     */
    fun pushTest(content: String)
}
