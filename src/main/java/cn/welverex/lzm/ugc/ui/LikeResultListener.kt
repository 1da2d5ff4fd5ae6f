/*
 * Applies a like or unlike result to the detail screen: it updates both like views and the count
 * text, and adds or removes the current user's avatar.
 */
package cn.welverex.lzm.ugc.ui

import cn.welverex.lzm.ugc.util.UgcStringUtil
import cn.welverex.lzm.ugc.view.LikeResult

import kotlinx.android.synthetic.main.activity_flow_detail.*

internal class LikeResultListener(private val activity: FlowDetailActivity) : LikeResult {
    override fun result(toLike: Boolean, likeNum: Int) {
        activity.viewLike.setLikeMode(toLike, likeNum)
        activity.viewCommentLike.setLikeMode(toLike, likeNum)
        activity.tvLikeUserNum.text = UgcStringUtil.getVisitString(likeNum,
                "", "人觉得很赞！")
        // Without stored user info, currentLikeUser is null and the avatar row is left unchanged.
        activity.currentLikeUser?.let {
            if (toLike) {
                activity.likeAvatarsView.addOne(it)
            } else {
                activity.likeAvatarsView.removeOne(it)
            }
        }
    }

}
