/*
 * Builds a styled price string: a nullable text becomes a SpannableStringBuilder whose characters
 * get absolute sizes, converted from sp to pixels by QMUIDisplayHelper. getPriceText picks the
 * ranges and modifyPriceSize applies each span, swallowing any exception, so an unstyled or partly
 * styled builder is still returned.
 */
package cn.welverex.lzm.ec.utils

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.ec.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

fun String?.getPriceText(context: Context, markSize: Int = 10, priceSize: Int = 14): SpannableStringBuilder {
    val price = this ?: ""
    val priceBuilder = SpannableStringBuilder(price)
    try {
        val rmbMarkTag = ResUtil.str(R.string.rmb_mark)
        // Only the first character is sized as the mark. For a five-character price starting with
        // it, index 0 gets 10 sp and indices 1 to 5 get 14 sp by default.
        if (this != null && this.startsWith(rmbMarkTag)) {
            modifyPriceSize(priceBuilder, context, markSize, 0, 1)
            modifyPriceSize(priceBuilder, context, priceSize, 1, priceBuilder.length)
        } else {
            modifyPriceSize(priceBuilder, context, priceSize, 0, priceBuilder.length)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return priceBuilder
}

private fun modifyPriceSize(priceBuilder: SpannableStringBuilder, context: Context, size: Int, startIndex: Int, endIndex: Int) {
    try {
        priceBuilder.setSpan(AbsoluteSizeSpan(QMUIDisplayHelper.sp2px(context, size)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    } catch (e: Exception) {
        e.printStackTrace()
    }

}
