package cn.welverex.lzm.ec.data.bean

/**
 * 评价标签
 */
data class EvaluationTagBean(val positives: List<EvaluationTagEntity>, val negatives: List<EvaluationTagEntity>)
