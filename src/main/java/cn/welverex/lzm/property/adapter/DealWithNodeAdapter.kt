/*
 * Renders each release-processing node as one row of a vertical timeline. convert builds the row's
 * detail text from the node status. For the two refusal statuses it adds reviewer or releaser
 * lines, the rejection remark and the supplied property contact, then bolds the labels with spans.
 * It then shapes the connector line and dot by the row's position in data, and colors the first
 * row differently from the rest. Because rows are recycled, the branches set visibility, margins,
 * backgrounds and colors again on each bind.
 */
package cn.welverex.lzm.property.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.release.ReleaseNodeEntity
import cn.welverex.lzm.property.data.release.ReleaseStatusUtil

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class DealWithNodeAdapter(context: Context, val data: List<ReleaseNodeEntity>, private val propertyContact: String) : CommonAdapter<ReleaseNodeEntity>(context, R.layout.item_release_deal_with_progress, data) {
    override fun convert(holder: ViewHolder, entity: ReleaseNodeEntity, position: Int) {
        // The text always starts with the readable status from ReleaseStatusUtil; only the two
        // refusal statuses append more lines.
        val detailString = StringBuilder()
        detailString.append(ReleaseStatusUtil.getReleaseStatus(entity.status))
        when (entity.status) {
            // For a check refusal the text becomes the status, a blank line, the reviewer label
            // naming property staff, the rejection reason taken from remark, a blank line and the
            // contact prompt.
            ReleaseStatusUtil.CHECK_REFUSE -> {
                detailString.append("\n\n")
                detailString.append("审核人：")
                detailString.append("物业人员")
                detailString.append("\n")
                detailString.append("拒绝原因：")
                detailString.append(entity.remark)
                detailString.append("\n\n")
                detailString.append("如有疑问请联系$propertyContact")
            }
            // Same layout as the check refusal, but naming security staff as the releaser.
            ReleaseStatusUtil.RELEASE_REFUSE -> {
                detailString.append("\n\n")
                detailString.append("放行人：")
                detailString.append("安保人员")
                detailString.append("\n")
                detailString.append("拒绝原因：")
                detailString.append(entity.remark)
                detailString.append("\n\n")
                detailString.append("如有疑问请联系$propertyContact")
            }
            else -> {
                // Any other status keeps only the status text.
                detailString.append("")
            }
        }
        // Spans are set on a SpannableString built from the finished text, so the label offsets
        // found below refer to the same string that is displayed.
        val detailSpannableString = SpannableString(detailString.toString())
        if (entity.status == ReleaseStatusUtil.CHECK_REFUSE) {
            // indexOf finds the first occurrence, which follows the status text. With a
            // three-character status and two newlines, the label starts at index 5 and the bold
            // span runs from 5 to 9.
            var start = detailSpannableString.toString().indexOf("审核人：")
            var end = detailSpannableString.indexOf("审核人：") + 4
            detailSpannableString.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The rejection reason label is located the same way, and its span ends four
            // characters after its start.
            start = detailSpannableString.toString().indexOf("拒绝原因：")
            end = detailSpannableString.indexOf("拒绝原因：") + 4
            detailSpannableString.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else if (entity.status == ReleaseStatusUtil.RELEASE_REFUSE) {
            // The releaser label is bolded the same way for release refusals.
            var start = detailSpannableString.toString().indexOf("放行人：")
            var end = detailSpannableString.indexOf("放行人：") + 4
            detailSpannableString.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = detailSpannableString.toString().indexOf("拒绝原因：")
            end = detailSpannableString.indexOf("拒绝原因：") + 4
            detailSpannableString.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Both the time view and the date view come from nodeTime, formatted once as time and once
        // as year-month-day.
        holder.setText(R.id.deal_with_time_tv, TimeUtil.formatDateMS(entity.nodeTime))
                .setText(R.id.deal_with_date_tv, TimeUtil.formatDateYMD(entity.nodeTime))
                .setText(R.id.deal_with_progress_tv, entity.nodeName)
        val detailTv = holder.getView(R.id.deal_with_progress_des_tv) as TextView
        detailTv.text = detailSpannableString

        val verticalLine: View = holder.getView(R.id.vertical_line_view)
        val topDot: View = holder.getView(R.id.top_dot_view)
        val supportLine: View = holder.getView(R.id.support_line_view)
        // The vertical line's layout params are edited in place and then reassigned so that the
        // new margins and size take effect.
        val associateLp: ViewGroup.MarginLayoutParams = verticalLine.layoutParams as ViewGroup.MarginLayoutParams
        // when takes the first matching branch, so with a single item position 0 also equals
        // data.size - 1 but still gets the first-row branch.
        when (position) {
            0 -> {
                // First row: no support line. With more items, the vertical line starts 7dp lower;
                // with a single item, it is hidden. The dot uses the main color.
                supportLine.visibility = View.GONE
                if (data.size > 1) {
                    associateLp.setMargins(0, QMUIDisplayHelper.dpToPx(7), 0, 0)
                    verticalLine.layoutParams = associateLp
                } else {
                    verticalLine.visibility = View.GONE
                }
                topDot.background = mContext.resources.getDrawable(R.drawable.bg_main_color_circle)
            }
            // Last row: support line shown, vertical line reduced to 1dp by 1dp with no margins,
            // and a gray dot.
            data.size - 1 -> {
                supportLine.visibility = View.VISIBLE
                associateLp.setMargins(0, 0, 0, 0)
                associateLp.width = QMUIDisplayHelper.dpToPx(1)
                associateLp.height = QMUIDisplayHelper.dpToPx(1)
                verticalLine.layoutParams = associateLp
                topDot.background = mContext.resources.getDrawable(R.drawable.bg_gray_circle)
            }
            else -> {
                // Middle rows: support line shown, margins cleared, and a gray dot.
                supportLine.visibility = View.VISIBLE
                associateLp.setMargins(0, 0, 0, 0)
                verticalLine.layoutParams = associateLp
                topDot.background = mContext.resources.getDrawable(R.drawable.bg_gray_circle)
            }
        }
        val dealTime = holder.getView<TextView>(R.id.deal_with_time_tv)
        val dealDate = holder.getView<TextView>(R.id.deal_with_date_tv)
        val dealProgress = holder.getView<TextView>(R.id.deal_with_progress_tv)
        val detail = holder.getView<TextView>(R.id.deal_with_progress_des_tv)
        // Only the first row gets the c1 text color and the main-color label background; every
        // other row uses c5 and the gray background.
        if (position == 0) {
            dealTime.setTextColor(mContext.resources.getColor(R.color.c1))
            dealDate.setTextColor(mContext.resources.getColor(R.color.c1))
            dealProgress.background = mContext.getDrawable(R.drawable.bg_main_color_11dp)
            detail.setTextColor(mContext.resources.getColor(R.color.c1))
        } else {
            dealTime.setTextColor(mContext.resources.getColor(R.color.c5))
            dealDate.setTextColor(mContext.resources.getColor(R.color.c5))
            dealProgress.background = mContext.getDrawable(R.drawable.bg_gray_11dp)
            detail.setTextColor(mContext.resources.getColor(R.color.c5))
        }
    }

}
