package cn.welverex.lzm.common.data.entity

import java.io.Serializable

/**
 * 跳转参数，交给 RouterJumpUtil.onJump 按 [jumpCode] 打开页面
 *
 * @param jumpCode 跳转码
 * @param id 跳转目标的 id（如商品、店铺、资讯 id）
 * @param url 网页地址
 * @param title 页面标题
 * @param goodsId 商品 id（[id] 为店铺 id 时使用）
 * @param expressOrderSn 快递单号
 */
data class JumpEntity(
    var jumpCode: Int = 0,
    var id: Int = 0,
    var url: String? = null,
    var title: String? = null,
    var goodsId: Int = 0,
    var expressOrderSn: String? = null
) : Serializable
