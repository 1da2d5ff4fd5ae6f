/*
 * Holds a topic's category, text, image and numeric fields as one mutable record with no logic of
 * its own.
 */
package cn.welverex.lzm.ugc.dto

/**
 * Equality, hashing, toString and copy come from all fourteen constructor properties, and none of
 * them accepts null.
 */
data class TopicDetail(
        var categoryId: Int,
        var categoryName: String,

        var description: String,
        var remark: String,

        var detailImg: String,
        var coverImg: String,
        var image: String,
        var oindex: Int,
        var status: Int,
        var subjectType: Int,

        var infoType: Int,
        var viewNum: Int,
        var contentType: Int,
        var isMount: Int,
)
