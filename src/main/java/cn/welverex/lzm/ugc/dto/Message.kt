/*
 * Holds one reply message as a plain mutable record, pairing the reply's sender and text with the
 * content it refers to, with no logic of its own.
 */
package cn.welverex.lzm.ugc.dto

/**
 * All twenty properties are non-null and have no defaults, so every value must be supplied at
 * construction, and equals, hashCode and copy compare or copy all of them.
 */
data class Message (
        var replyId : Int,
        var targetNickname : String,
        var replyNickname : String,
        var labelName : String,
        var phone : String,
        var replyAvatar : String,
        var labelAvatar : String,
        var content : String,
        var parentContent : String,
        var hasParent : Int,
        var jumpType : Int,
        var commentId : Int,
        var contentId : Int,
        var contentTitle : String,
        var contentImg : String,
        var createdAt : Long,
        var image :  String,
        var membershipLevel : String,
        var userId : String,
        var replyUserId : Int
    )
