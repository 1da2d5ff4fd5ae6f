/*
 * Mutable sign-in summary filled field by field, starting from zero counts and an empty list.
 */
package cn.welverex.lzm.member.data.bean

import cn.welverex.lzm.connector.member.data.SignInfoEntity

import java.util.ArrayList

class SignDetailInfoEntity {
    /**
     * 签到奖励积分
     */
    var incrementPoints: Int = 0
    /**
     * 0:否:1:是
     */
    var isSignedIn: Int = 0
    var signTimes: Int = 0
    var signList = ArrayList<SignInfoEntity>()
}
