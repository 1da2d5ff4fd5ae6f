/*
 * Carries one article record: its text, view, like and comment counts, author details, and a media
 * URL with video dimensions.
 */
package cn.welverex.lzm.ugc.dto

/**
 * Data-class equality compares all seventeen properties, unlike LikeUser's phone-only equality.
 */
data class Article(
    var flowId: Int,
    var articleId: Int,
    var title: String,
    var content: String,
    var viewNum: Int,
    var likeNum: Int,
    var articleNum: Int,
    var nickname: String,
    var phone: Long,
    var mediaType: Int,
    var mediaUrl: String,
    var videoHeight: Int,
    var videoWidth: Int,
    var isLike: Int,
    var userId: Int,
    var commentNum: Int,
    var avatar: String
)
