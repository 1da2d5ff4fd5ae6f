/*
 * Carries evaluation summary data: nullable count and score, top tags and an optional
 * EvaluationInfo.
 */
package cn.welverex.lzm.ec.data.bean

data class EvaluationDetailsInfo(
        val evalCount: Int?,
        val evalScore: Double?,
        val topTags: MutableList<EvaluationTagEntity> = mutableListOf(),
        val traEvalContent: EvaluationInfo? = null
)
