/*
 * Callback receiving a like toggle's direction and the resulting like count.
 */
package cn.welverex.lzm.ugc.view

/**
 * @describe ：点赞结果回调
 */
interface LikeResult {
    fun result(toLike : Boolean , likeNum : Int)
}
