/*
 * Plain nullable fields for one tracking step, listed in ExpressOrderDetail.actions.
 */
package cn.welverex.lzm.express.entity

import java.io.Serializable

/**
 * 快递轨迹的一步：发生时间与描述
 */
class ActionsBean : Serializable {
    var occurTime: String? = null
    var actionDesc: String? = null
}
