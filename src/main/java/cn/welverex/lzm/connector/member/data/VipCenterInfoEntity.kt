/*
 * Mutable member-center state holding sign-in status, level, benefits, points, experience and a
 * per-day list of SignInfoEntity records.
 */
package cn.welverex.lzm.connector.member.data

import java.util.ArrayList

class VipCenterInfoEntity {
    /**
     * 是否签到
     */
    var isSignedIn: Int = 0
    var membershipLevel: String? = null
    var interests: List<BenefitEntity> = ArrayList()
    /**
     * Starts as an empty list rather than null, so it can be iterated without null checks.
     */
    var signList: ArrayList<SignInfoEntity> = ArrayList()
    /**
     * 积分
     */
    var points: Int = 0
    var memberLevelId: Int = 0
    /**
     * 体验值
     */
    var experience: Int = 0
    var signTimes: Int = 0
    var interestNum = 0
    var isLevelUp: Int = 0
}
