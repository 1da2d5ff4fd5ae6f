/*
 * Binds one activity entry of the feed (a Flow item) into a recycler row. The adapter first calls
 * isForViewType to pick this delegate, inflates the layout from getItemViewLayoutId, then calls
 * convert for each bind. convert shows or hides the trace block according to showTraceInfo and
 * builds a title with a rounded badge over its opening characters. It then loads the cover through
 * the shared Coil loader, maps the status code to a label, fills the counters and wires two clicks
 * to the same detail route.
 */
package cn.welverex.lzm.ugc.adapter.flow.delegate

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.util.UgcStringUtil
import cn.welverex.lzm.ugc.view.RoundBackgroundColorSpan

import coil.ImageLoader
import coil.request.ImageRequest

import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.io.File

/**
 * @Description // 信息流中的活动
 */
class ActivityDelegate(private val context: Context, var showTraceInfo: Boolean) : ItemViewDelegate<Flow> {
    override fun getItemViewLayoutId() = R.layout.ugc_item_activity

    /**
     * Rows are recycled, so visibility is set explicitly in both branches below; otherwise a row
     * could keep trace views left over from an earlier bind.
     */
    override fun convert(holder: ViewHolder, t: Flow, position: Int) {
        holder.setVisible(R.id.viewLike, false)
        // showTraceInfo is a var, so the same delegate can switch modes between binds.
        if (showTraceInfo) {
            holder.setVisible(R.id.viewTraceFlag, true)
            holder.setVisible(R.id.tvActionInfo, true)
            // The date row appears only when traceDate is non-null and non-empty.
            holder.setVisible(R.id.llDateInfo, t.traceDate.isNullOrEmpty().not())
            holder.setText(R.id.tvDateInfo, t.traceDate)
            holder.setText(R.id.tvTraceMonth, t.traceMonth)
            holder.setText(R.id.tvActionInfo, t.getActionInfo())
            holder.setVisible(R.id.viLine, true)
        } else {
            holder.setVisible(R.id.viewTraceFlag, false)
            holder.setVisible(R.id.llDateInfo, false)
            holder.setVisible(R.id.tvActionInfo, false)
        }
        val tvActTitle = holder.getView<TextView>(R.id.tvActTitle)
        val sb = context.getString(R.string.activity) + " " + t.title
        val actSpanString = SpannableString(sb)
        val start = 0
        // The span covers indices 0 and 1, i.e. the first two characters of the prefix taken from
        // R.string.activity.
        val end = 2
        val sFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        actSpanString.setSpan(RoundBackgroundColorSpan(context.resources.getColor(R.color.E33853), context.resources.getColor(R.color.c11)), start, end, sFlags)
        tvActTitle.text = actSpanString

        val ivAct = holder.getView<ImageView>(R.id.ivAct)
        val coverImg = t.coverImg
        val coilLoader: ImageLoader = UiUtils.coilLoader
        // Three cases: a null or empty cover shows the placeholder at once, a local path is loaded
        // as a File, and anything else is passed to Coil as a string. Both requests show the
        // placeholder while loading and on error.
        if (coverImg.isNullOrEmpty()) {
            // No cover: show the placeholder directly
            try {
                ivAct.setImageResource(cn.welverex.lzm.common.R.mipmap.placeholder_banner)
            } catch (e: Exception) {
            }
        } else if (FileUtl.isLocalPath(coverImg)) {
            // Wrapping the path in File makes Coil read it from disk instead of treating it as a
            // URL.
            val request = ImageRequest.Builder(ivAct.context).data(File(coverImg)).target(ivAct)
                .placeholder(R.mipmap.placeholder_banner)
                .error(R.mipmap.placeholder_banner)
                .build()
            coilLoader.enqueue(request)
        } else {
            val request = ImageRequest.Builder(ivAct.context).data(coverImg).target(ivAct)
                .placeholder(R.mipmap.placeholder_banner)
                .error(R.mipmap.placeholder_banner)
                .build()
            coilLoader.enqueue(request)
        }

        // A status matching none of these constants leaves the label text unchanged.
        when (t.activityStatus) {
            Flow.ACT_STATUS_INVALID -> {
                holder.setText(R.id.tvActStatus, "无效")
            }
            Flow.ACT_STATUS_NOT_START -> {
                holder.setText(R.id.tvActStatus, "未开始")
            }
            Flow.ACT_STATUS_PROCESSING -> {
                holder.setText(R.id.tvActStatus, "进行中")
            }
            Flow.ACT_STATUS_ENDED -> {
                holder.setText(R.id.tvActStatus, "已结束")
            }
            Flow.ACT_STATUS_SIGNING -> {
                holder.setText(R.id.tvActStatus, "报名中")
            }
        }
        // Only the attendee count gets the extra prefix and suffix; the comment and view counts
        // use the default formatting.
        holder.setText(R.id.tvOnlookersNum, UgcStringUtil.getVisitString(t.attendNum, "已报名", "人"))
        holder.setText(R.id.tvCommentNum, UgcStringUtil.getVisitString(t.commentNum))
        holder.setText(R.id.tvViewedNum, UgcStringUtil.getVisitString(t.viewNum))

        // Tapping anywhere on the row opens the activity detail, passing jumpId as actId.
        holder.setOnClickListener(R.id.clRoot, object : View.OnClickListener {
            override fun onClick(v: View?) {
                ARouterUtil.navigation(context, "/discovery/ActAttendDetailActivity", "actId", t.jumpId)
            }
        })

        holder.setOnClickListener(R.id.ivComment, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Same route and id, plus a flag asking the detail screen to scroll to its
                // comments.
                ARouterUtil.navigation(context, "/discovery/ActAttendDetailActivity", "actId", t.jumpId, "ugc_scroll_to_comments", true)
            }
        })
    }

    /**
     * The item!! check throws on a null item; the delegate claims both interactive and sign-up
     * activity types.
     */
    override fun isForViewType(item: Flow?, position: Int) = item!!.infoType == Flow.TYPE_INTER_ACT || item.infoType == Flow.TYPE_SIGN_UP_ACT

}
