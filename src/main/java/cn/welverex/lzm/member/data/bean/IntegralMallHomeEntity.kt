/*
 * Holds the points-mall home data: the user's points, the expiry notice and the membership level.
 * It also holds the navigation, recommendation and group lists, each an empty list by default.
 */
package cn.welverex.lzm.member.data.bean

import java.util.ArrayList

class IntegralMallHomeEntity {
        var points:Int = 0
        var expiredMessage:String = ""
        var navigations:List<IntegralGoodsGroupEntity> = ArrayList()
        var recommendations: List<IntegralGoodsEntity> = ArrayList()
        var groups:List<IntegralGoodsGroupEntity> = ArrayList()
        var membershipLevel: String = ""
}
