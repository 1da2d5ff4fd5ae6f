/*
 * Models one review with its replies and tags. It builds the reviewer's avatar address from the
 * OSS domain and phone number unless the review is anonymous, and joins tag names into one display
 * string.
 */
package cn.welverex.lzm.ec.data.bean

import cn.welverex.lzm.common.net.UrlManager

data class EvaluationInfo(
    val anonymous: Int = 0,
    val commentId: Int = 0,
    val content: String? = "",
    val contentType: Int = 0,
    val goodsId: Int = 0,
    val images: String? = "",
    val nickname: String? = "",// 昵称
    val orderDetailId: Int = 0,
    val orderId: Int = 0,
    val phone: Long = 0L,// 手机号码
    var replies: List<EvaluationReplyInfo> = emptyList(),
    val skuId: Int = 0,
    val tagList: List<EvaluationTagInfo> = emptyList(), // 标签列表
    val userId: Int = 0,
    val createdAt: Long = 0L    // 创建时间
) {
    // 头像
    fun getAvatar(): String {
        return if (anonymous == 1) { // 匿名（anonymous = 1）时返回空地址
            ""
        } else {
            UrlManager.ossDomain + "business/usr/avatar/" + phone
        }
    }

}

// 返回标签列表组成的字符串，标签间用|来连接
fun List<EvaluationTagInfo>.toTags(): String {
    var str = ""
    // An empty list returns an empty string, and tags a and b give "a | b".
    this.forEachIndexed { index, tag ->
        str = if (index == 0) {
            tag.tagName
        } else {
            "$str | ${tag.tagName}"
        }
    }
    return str
}
