/*
 * Routes reads and writes on an EvaluationBean to its positive or negative buffers by praise, and
 * scores the draft against an EvaluationEventRule. While praise is null, the getters return null
 * and the setters do nothing. The JvmName wrappers expose these as static calls for Java.
 */
@file:JvmName("EvaluationBeanKt")

package cn.welverex.lzm.ec.data.bean

import cn.welverex.lzm.connector.photo.PickMediaUtil

fun EvaluationBean.getSelectTagList() = when (praise) {
    null -> null
    true -> selectPositives
    false -> selectNegatives
}

fun EvaluationBean.getEditContent() = when (praise) {
    null -> null
    true -> editPositives
    false -> editNegatives
}

fun EvaluationBean.setEditContent(text: String) {
    when (praise) {
        true -> editPositives = text
        false -> editNegatives = text
        null -> {}
    }
}

fun EvaluationBean.getImageList() = when (praise) {
    null -> null
    true -> imagePositives
    false -> imageNegatives
}

/**
 * Refills the existing list rather than replacing it, so lists fetched earlier through imageList
 * stay current.
 */
fun EvaluationBean.setImageList(list: List<PickMediaUtil.PictureBean>) {
    when (praise) {
        true -> {
            imagePositives.clear()
            imagePositives.addAll(list)
        }
        false -> {
            imageNegatives.clear()
            imageNegatives.addAll(list)
        }
        null -> {}
    }
}

// Text points count once: for selected tags, or otherwise for non-empty edited content
fun EvaluationBean.getIntegral(rule: EvaluationEventRule?): Int = rule?.takeIf { it.isValid() }?.run {
    // Since run is inline, this return exits getIntegral, so an unset praise scores 0.
    if (praise == null) return 0

    var integral: Int = evalTypePoints
    // Example: evalTypePoints 1, textContentPoints 2 and mediaContentPoints 3, with two selected
    // tags and one image, give 6.
    getSelectTagList()?.takeIf { it.isNotEmpty() }?.also { integral += textContentPoints }
            ?: getEditContent()?.takeIf { it.isNotEmpty() }?.also { integral += textContentPoints }
    getImageList()?.takeIf { it.isNotEmpty() }?.also { integral += mediaContentPoints }

    integral
} ?: 0

@JvmName("getIntegralOf")
fun getIntegral(bean: EvaluationBean, rule: EvaluationEventRule?): Int = bean.getIntegral(rule)

@JvmName("setImageListOf")
fun setImageList(bean: EvaluationBean, list: List<PickMediaUtil.PictureBean>) = bean.setImageList(list)

@JvmName("setEditContentOf")
fun setEditContent(bean: EvaluationBean, text: String) = bean.setEditContent(text)

/**
 * 当前评价（赞或踩）的图片
 */
val EvaluationBean.imageList: MutableList<PickMediaUtil.PictureBean>?
    @JvmName("imageListOf") get() = getImageList()
