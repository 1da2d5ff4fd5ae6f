/*
 * Describes one member task and adds helpers that read its fields. pending() reads isFinished,
 * hasRules() and covertRuleInfo() both switch on integralRule, and jump() hands jumpType and
 * jumpUrl to the router. covertRuleInfo() gives real step texts and images only for the six codes
 * that hasRules() accepts, so the two lists must stay the same.
 */
package cn.welverex.lzm.member.data.bean

import android.content.Context
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.member.R
import java.io.Serializable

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

/**
 * 是否待完成
 */
fun TaskEntity.pending(): Boolean = isFinished == 0

/**
 * 是否有规则
 */
fun TaskEntity.hasRules(): Boolean {
    // These six codes must match the when branches in covertRuleInfo(). A code added to only one
    // of the two lists either gets placeholder rules or has its real rules hidden.
    return integralRule == 3071
            || integralRule == 3073
            || integralRule == 3074
            || integralRule == 3075
            || integralRule == 3043
            || integralRule == 3077
}

fun TaskEntity.covertRuleInfo(): TaskRuleInfo {
    // Each known code yields the step one text and image, then the step two text and image, then
    // an action text; 3073, 3074 and 3075 share the same first step. Any other code, e.g. 3000,
    // gets empty strings and -1 in place of both resource ids.
    return when (integralRule) {
        3071 -> {
            //发表评论
            TaskRuleInfo(
                "1、选中一个话题，进入详情页，点击别人发布的动态",
                R.mipmap.member_dynamic_comments1,
                "2、评论动态，点击发布，完成任务",
                R.mipmap.member_dynamic_comments2,
                "去发表动态评论"
            )
        }
        // Step two reuses the second image of the 3071 branch.
        3073 -> {
            //参与话题任务
            TaskRuleInfo(
                "1、选中一个话题，进入详情页，点击参与话题",
                R.mipmap.member_participate_in_the_subject1,
                "2、编辑动态，发布成功，完成任务",
                R.mipmap.member_dynamic_comments2,
                "去参与话题"
            )
        }
        3074 -> {
            //上传与话题关联的图片
            TaskRuleInfo(
                "1、选中一个话题，进入详情页，点击参与话题",
                R.mipmap.member_participate_in_the_subject1,
                "2、编辑动态，点击图片，上传与话题关联的图片，完成任务",
                R.mipmap.member_publish_pictures,
                "去参与话题"
            )
        }
        3075 -> {
            //上传与话题关联的视频
            TaskRuleInfo(
                "1、选中一个话题，进入详情页，点击参与话题",
                R.mipmap.member_participate_in_the_subject1,
                "2、编辑动态，点击视频，上传与话题关联的视频，完成任务",
                R.mipmap.member_publish_video,
                "去参与话题"
            )
        }
        3043 -> {
            //发表动态评论
            TaskRuleInfo(
                "1、选中一个活动，进入详情页，点击别人发布的动态",
                R.mipmap.member_comments_on1,
                "2、评论动态，点击发布，完成任务",
                R.mipmap.member_comments_on2,
                "去发表动态评论"
            )
        }
        3077 -> {
            //评价所有商品
            TaskRuleInfo(
                "1、选中一个订单，点击评价",
                R.mipmap.member_icon_to_evaluate1,
                "2、在发布商品评价页面，点赞或点踩、选标签或输入评价文字、上传评价照片，点击提交成功，完成任务",
                R.mipmap.member_icon_to_evaluate2,
                "去评价商品"
            )
        }
        else -> TaskRuleInfo("", -1, "", -1, "")
    }
}

// 跳转
fun TaskEntity.jump(context: Context) {
    // jumpType is copied into jumpCode and passed again as the separate code argument, so the two
    // always agree; jumpUrl goes in as url.
    val item = JumpEntity()
    item.jumpCode = jumpType
    item.url = jumpUrl
    RouterJumpUtil.onJump(context, item.jumpCode, item)
}
