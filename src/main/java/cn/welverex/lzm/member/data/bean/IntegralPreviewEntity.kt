/*
 * Preview result: whether buying is allowed, with optional tips text.
 */
package cn.welverex.lzm.member.data.bean

class IntegralPreviewEntity(
        val canBuyFlag: Boolean,
        val tips: String?
)
