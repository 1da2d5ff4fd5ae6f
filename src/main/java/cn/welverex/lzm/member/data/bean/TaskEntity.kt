package cn.welverex.lzm.member.data.bean

import java.io.Serializable

/**
 * Serializable, so any added field type must be serializable too; today all are String or Int.
 * jumpType and integralRule stay raw Int codes.
 */
data class TaskEntity(
        val cycleDesc: String,
        val description: String,
        /**
         * 图标地址
         */
        val iconUrl: String,
        /**
         * 是否做完了
         */
        val isFinished: Int,
        //0无、1自定义，2h5，3原生小程序; 4： 原生页面MainTypes=39，跳页面SubTypes=1），
        //5：原生页面MainTypes=39， 跳fragmentSubTypes=2），
        //6：原生页面MainTypes=39， 签到SubTypes=3），
        //7：原生页面MainTypes=39， 跳会员中心SubTypes=4），
        //8：原生页面MainTypes=39， 跳内购 SubTypes=5），
        //9：原生页面MainTypes=39， 跳抽奖SubTypes=6）
        val jumpType: Int,
        val jumpUrl: String,
        val title: String,
        val value: Int,
        //0:积分 1:成长值

        val integralRule: Int
) : Serializable
