/*
 * Adapter for a list of member tasks in which each row shows an icon, a "+value" reward, a cycle
 * description, a finish button and a title. Data flows from the caller's TaskEntity list:
 * onBindViewHolder fills each row and stores the entity in the row's tag. The one shared
 * clickListener reads that tag back when a row is tapped and opens TaskRuleDialog. The finish
 * button routes through RouterJumpUtil using the task's jump fields. The dialog opens only when
 * the context passed in is a BaseActivity.
 */
package cn.welverex.lzm.member.adapter

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.TaskEntity
import cn.welverex.lzm.member.data.bean.hasRules
import cn.welverex.lzm.member.data.bean.pending
import cn.welverex.lzm.member.ui.dialog.TaskRuleDialog

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.qmuiteam.qmui.util.QMUIDisplayHelper

class MemberTaskAdapter(private val context: Activity, private val taskList: MutableList<TaskEntity>) :
        RecyclerView.Adapter<MemberTaskAdapter.ViewHolder>() {

    /**
     * One listener serves every row and finds its task through the view tag set in
     * onBindViewHolder. It does nothing if the context is not a BaseActivity, if the tag is not a
     * TaskEntity, or if the task has no rules.
     */
    private val clickListener = View.OnClickListener {
        val activity = context as? BaseActivity
        if (null != activity) {
            val taskEntity = it.tag as? TaskEntity
            if (null != taskEntity) {
                if (taskEntity.hasRules()) {
                    EventCollectUtil.onClick(context, "member_task_rules_click")
                    // Drop a rule dialog that is still attached before showing a new one
                    val taskRuleDialog = activity.supportFragmentManager.findFragmentByTag(TaskRuleDialog.getTAG()) as? TaskRuleDialog
                    if (null != taskRuleDialog) {
                        // Removing synchronously means the old fragment is gone before the new
                        // dialog is added under the same tag, and allowing state loss avoids an
                        // exception if state was already saved.
                        activity.supportFragmentManager.beginTransaction().remove(taskRuleDialog).commitNowAllowingStateLoss()
                    }
                    TaskRuleDialog().show(activity.supportFragmentManager, TaskRuleDialog.getTAG(), taskEntity)
                }
            }
        }
    }

    /**
     * Loaded once, on the first bind whose task has rules, and then shared by all rows.
     */
    private val iconRule by lazy {
        ContextCompat.getDrawable(context, R.mipmap.icon_task_rules)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.member_item_member_task, parent, false))

    override fun getItemCount(): Int = taskList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = taskList[position]
        val ivType = holder.ivType
        val loader: ImageLoader = Coil.imageLoader(ivType.context)
        loader.enqueue(ImageRequest.Builder(ivType.context).data(data.iconUrl).target(ivType).build())
        holder.tvValue.text = SpannableString("+${data.value}").apply {
            val size = QMUIDisplayHelper.dpToPx(7)
            // The span covers index 0 to 1, so only the "+" is set to 7dp. For value 20 the text
            // is "+20", and only the "+" shrinks while the digits keep the TextView's size.
            setSpan(AbsoluteSizeSpan(size), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        holder.tvFrequent.text = data.cycleDesc
        holder.tvFinish.text = if (data.pending()) "待完成"
        else "已完成"
        // The enabled state and the label both follow pending(), so a finished task shows a
        // disabled button.
        holder.tvFinish.isEnabled = data.pending()
        holder.tvFinish.setOnClickListener {
            // The jump target is built at click time from the task captured for this position.
            val jumpEntity = JumpEntity().apply {
                jumpCode = data.jumpType
                url = data.jumpUrl
            }
            RouterJumpUtil.onJump(context , jumpEntity.jumpCode , jumpEntity)
        }
        holder.tvTitle.text = data.title
        // Both branches set the drawables because rows are recycled; without the else branch, a
        // rule icon left from an earlier task would stay on a row whose task has no rules.
        if (data.hasRules()) {
            holder.tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, iconRule, null)
        } else {
            holder.tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        }
        // This tag is what clickListener reads; a row tapped before binding has no task attached.
        holder.itemView.tag = data
        holder.itemView.setOnClickListener(clickListener)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivType = itemView.findViewById<ImageView>(R.id.ivType)
        val tvValue = itemView.findViewById<TextView>(R.id.tvValue)
        val tvFrequent = itemView.findViewById<TextView>(R.id.tvFrequent)
        val tvFinish = itemView.findViewById<TextView>(R.id.tvFinish)
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    }
}
