/*
 * Binds history rows for either points or experience. A valueType of 1 shows points, and any other
 * value shows experience. Each row shows a title, a creation time formatted to the minute, and a
 * signed amount whose first character is shrunk to 12dp.
 */
package cn.welverex.lzm.member.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.ExperienceIntegralSimpleEntity
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 积分/经验流水
 */
class ExperienceIntegralSimpleAdapter(context: Context, data: MutableList<ExperienceIntegralSimpleEntity>,private val valueType: Int) : CommonAdapter<ExperienceIntegralSimpleEntity>(context, R.layout.item_integral_experience_info_layout, data) {
    override fun convert(holder: ViewHolder, t: ExperienceIntegralSimpleEntity, position: Int) {
        // Example: valueType 1 with points 30 gives "+30"; otherwise, experience -5 gives "-5". In
        // both cases the span shrinks the sign.
        val string = SpannableString(getValueString(if (1 == valueType) t.points else t.experience))
            string.setSpan(
            AbsoluteSizeSpan(QMUIDisplayHelper.dpToPx(12)),
            0,
            1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        holder
            .setText(R.id.tvTitle,t.title)
            .setText(R.id.tvTime, TimeUtil.formatDataAccurateMinute(t.createdAt))
        holder.getView<TextView>(R.id.tvValue).text = string
    }
    /**
     * Zero counts as non-negative, so 0 becomes "+0". Negative numbers keep their own minus sign.
     */
    private fun getValueString(value:Int):String{
        return if (value>=0)
            "+${value}"
        else
            "$value"
    }
}
