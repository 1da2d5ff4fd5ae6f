/*
 * Renders titled task groups, each holding a nested list of tasks, and keeps only the first group
 * collapsible. On its first bind, the outer convert trims group 0 to four tasks and parks the rest
 * in expandList. While collapsed, the inner TaskAdapter lays an "expand all" overlay across the
 * fourth row of that group. Tapping the overlay calls notifyExpandItem, which restores the parked
 * tasks, sets isExpand and rebinds group 0 so the overlay is removed. Tapping any task row opens
 * TaskRuleDialog when the task has rules and the context is a BaseActivity.
 */
package cn.welverex.lzm.member.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.ExpandEntity
import cn.welverex.lzm.member.data.bean.TaskEntity
import cn.welverex.lzm.member.data.bean.hasRules
import cn.welverex.lzm.member.data.bean.pending
import cn.welverex.lzm.member.ui.dialog.TaskRuleDialog
import coil.load
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class ExpandAdapter(context: Context, data: MutableList<ExpandEntity>) :
    CommonAdapter<ExpandEntity>(context, R.layout.item_expand_layout, data) {

    /**
     * Stays false until group 0 is shown in full. Once it is true, convert stops trimming and
     * TaskAdapter detaches the overlay.
     */
    private var isExpand = false
    /**
     * Holds the tasks trimmed off group 0 while it is collapsed. It is filled by convert and
     * emptied by notifyExpandItem.
     */
    private var expandList = mutableListOf<TaskEntity>()

    /**
     * Loaded on the first bind of a task that has rules, then shared by every such row.
     */
    private val iconRule by lazy {
        ContextCompat.getDrawable(context, R.mipmap.icon_task_rules)
    }

    /**
     * One listener is shared by all task rows; each row's tag carries its TaskEntity. Any context
     * other than a BaseActivity makes the tap do nothing.
     */
    private val clickListener = View.OnClickListener {
        val mgr = if (context is BaseActivity) {
            context.supportFragmentManager
        } else {
            return@OnClickListener
        }
        val task = it.tag as? TaskEntity
        task?.apply {
            if (!hasRules()) return@OnClickListener
            EventCollectUtil.onClick(context, "member_task_rules_click")
            val tag = TaskRuleDialog.getTAG()
            // Any dialog already shown under the same tag is removed synchronously with commitNow,
            // so repeated taps replace the dialog instead of stacking copies.
            val last = mgr.findFragmentByTag(tag)
            if (last != null && last is TaskRuleDialog) {
                val ft = mgr.beginTransaction()
                ft.remove(last)
                ft.commitNowAllowingStateLoss()
            }
            TaskRuleDialog().show(mgr, tag, this)
        }
    }

    override fun convert(holder: ViewHolder, t: ExpandEntity, position: Int) {
        holder.setText(R.id.tvTypeName, t.title)

        val rcv = holder.getView<RecyclerView>(R.id.rcv)
        rcv.layoutManager = LinearLayoutManager(mContext)

        // Only the group at adapter position 0 is ever trimmed or expanded.
        if (position == 0) {
            // Example: group 0 has 7 tasks and is not expanded, so indices 4 to 6 move to
            // expandList and the group keeps 4 rows. removeAll drops every element equal to a
            // parked one.
            if (!isExpand && t.list.size > 4) {
                expandList.clear()
                expandList.addAll(t.list.subList(4, t.list.size))
                t.list.removeAll(expandList)
            } else if (expandList.isEmpty()) {
                isExpand = true
            }
        }

        // A new nested adapter is created on each bind over the same, possibly trimmed, t.list.
        // The group position tells it whether the overlay applies.
        rcv.adapter = TaskAdapter(mContext, t.list, position)
    }

    /**
     * Does nothing if there is no data or nothing is parked. isExpand is set before
     * notifyItemChanged(0), so the rebind neither trims again nor redraws the overlay.
     */
    internal fun notifyExpandItem() {
        if (datas.size > 0 && expandList.size > 0) {
            datas[0].list.addAll(expandList)
            expandList.clear()
            isExpand = true
            notifyItemChanged(0)
        }
    }

    inner class TaskAdapter(context: Context, data: MutableList<TaskEntity>, private val momPosition: Int) : CommonAdapter<TaskEntity>(context, R.layout.item_integral_task_layout, data) {

        /**
         * One overlay per TaskAdapter, inflated without a parent and attached only to row 3 of
         * group 0.
         */
        private val expandView: View =
            LayoutInflater.from(mContext).inflate(R.layout.item_expand_all_layout, null)

        init {
            val tvExpand = expandView.findViewById<TextView>(R.id.tvExpand)
            // Swallow clicks so they don't reach the item underneath
            expandView.setOnClickListener {

            }
            tvExpand.setOnClickListener {
                notifyExpandItem()
            }
        }

        override fun convert(holder: ViewHolder, t: TaskEntity, position: Int) {
            holder.getView<ImageView>(R.id.ivType).load(t.iconUrl)

            // The value gets a leading "+" and the span shrinks only that first character. For
            // example, 20 renders as "+20" with a small plus sign.
            val string = SpannableString("+${t.value}")
            string.setSpan(
                AbsoluteSizeSpan(QMUIDisplayHelper.dpToPx(7)),
                0,
                1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            holder.getView<TextView>(R.id.tvValue).text = string
            holder
                .setText(R.id.tvFrequent, t.cycleDesc)
                .setText(R.id.tvFinish, if (t.pending()) "待完成" else "已完成")

            val tvFinish = holder.getView<TextView>(R.id.tvFinish)
            // The finish label is enabled only while the task is pending, and a disabled view
            // delivers no clicks, so only pending tasks can jump.
            tvFinish.isEnabled = t.pending()
            tvFinish.setOnClickListener {
                // Copies the task's jump type and URL into a JumpEntity for the router.
                val jump = JumpEntity().apply {
                    jumpCode = t.jumpType
                    url = t.jumpUrl
                }
                RouterJumpUtil.onJump(mContext, jump.jumpCode, jump)
            }

            val tvTitle = holder.getView<TextView>(R.id.tvTitle)
            tvTitle.text = t.title
            // The drawables are cleared explicitly in the else branch because recycled rows may
            // still show the rule icon.
            if (t.hasRules()) {
                tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, iconRule, null)
            } else {
                tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            }

            holder.itemView.let {
                // clickListener reads this tag to find the tapped task.
                it.tag = t
            }
            holder.itemView.setOnClickListener(clickListener)

            if (momPosition == 0 && position == 3) {
                if (!isExpand) {
                    // MATCH_CONSTRAINT height pinned top and bottom to the parent stretches the
                    // overlay over the whole row.
                    val lp = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
                    lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    expandView.layoutParams = lp

                    (holder.convertView as ConstraintLayout).addView(expandView)
                    if (holder.convertView.tag == null) {
                        holder.convertView.tag = TAG_EXPAND
                    }
                } else {
                    // Once expanded, the overlay is detached and the task is put back as the
                    // view's tag.
                    if (holder.convertView.tag != null) {
                        (holder.convertView as ConstraintLayout).removeView(expandView)
                        holder.convertView.tag = t
                    }
                }
            }
        }
    }


    companion object {

        const val TAG_EXPAND = "TAG_EXPAND"
    }
}
