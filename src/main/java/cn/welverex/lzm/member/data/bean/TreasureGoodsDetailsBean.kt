package cn.welverex.lzm.member.data.bean

import java.io.Serializable

/**
 * 商品详情
 */
data class TreasureGoodsDetailsBean(
        val addressType: Int?,//商品获取地址类型
        val awardNum: Int?,//中奖人数
        val coverImg: String?,//商品封面
        val createdAt: Long?,
        val description: String?,//商品描述
        val detailImg: String?,//商品详情图
        val endTime: Long?,//押注结束时间
        val goodsId: Int?,//商品id
        val goodsName: String?,//商品名称
        val goodsType: Int?,//商品类型
        val hasRobot: Int?,//是否有机器人参与
        val integralBalance: Int?,//积分余额
        val isLottery: Int?,//是否开奖
        val isAward: Boolean?,//是否中奖
        val marketPrice: Int?,//商品市场价
        val oindex: Int?,//排序
        val serverTime: Long?,//当前服务器时间
        val startTime: Long?,//投注开始时间
        val status: Int?,//状态
        val stock: Int?,//剩余库存
        val totalBetNum: Int?,//总投注次数
        val totalStock: Int?,//总库存
        val unitPoint: Int?,//单位积分
        val betNum: Int?,//用户已下注次数
        val goodsDetail: String = ""//商品详情
) : Serializable
