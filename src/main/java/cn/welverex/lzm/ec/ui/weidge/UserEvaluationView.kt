/*
 * Shows a product's evaluation summary: total count, good-rating percentage, one sample evaluation
 * and a flexbox list of tags. setData drives it all; its first call wires the tag RecyclerView and
 * creates the evaluation view holder, and every call rebinds the text and refills the shared tags
 * list in place. A one-shot global layout listener waits for the flexbox to measure its lines,
 * then caps the tag list at two lines' height and freezes its layout.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.adapter.EvaluationTagAdapter
import cn.welverex.lzm.ec.adapter.UserEvaluationAdapter
import cn.welverex.lzm.ec.data.bean.EvaluationDetailsInfo
import cn.welverex.lzm.ec.data.bean.EvaluationTagEntity

import java.math.BigDecimal

/**
 * 用户评价群组布局
 */
class UserEvaluationView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    /**
     * Null until the first setData call, so it also marks that the one-time wiring of the tag list
     * is done.
     */
    private var evaluationHolder: UserEvaluationAdapter.UserEvaluationViewHolder? = null
    private val tagLayoutManager = NoScrollFlexboxLayoutManager(context)
    /**************** tag相关内容 ******************/
    private var tagsAdapter: EvaluationTagAdapter? = null
    private val tags: MutableList<EvaluationTagEntity> = mutableListOf() //标签数据

    init {
        LayoutInflater.from(context).inflate(R.layout.ec_layout_user_evaluation_view, this)
    }

    private val tagLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Before the flexbox has measured any lines there is nothing to size, so the listener
            // stays registered and retries on the next layout pass.
            if (tagLayoutManager.flexLines.size <= 0) {
                return
            }

            refreshTagsView()
            //移除监听事件，避免重复调用
            findViewById<RecyclerView>(R.id.rvTags).viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    /**
     * 设置评价数据
     */
    fun setData(activity: Activity, data: EvaluationDetailsInfo?) {
        // The view is hidden unless evalCount is present and above zero, so 0 or null gives GONE;
        // this runs before the null check, so null data also hides the view.
        visibility = if (data?.evalCount != null && data.evalCount!!.toInt() > 0) View.VISIBLE else View.GONE
        if (data == null) return

        // The adapter, layout manager and item decoration are attached only once; calling
        // addItemDecoration again on later calls would stack another decoration.
        if (evaluationHolder == null) {
            tagsAdapter = EvaluationTagAdapter(activity, tags)
                    .apply {
                        currPosition = -1
                    }
            findViewById<RecyclerView>(R.id.rvTags).layoutManager = tagLayoutManager
            findViewById<RecyclerView>(R.id.rvTags).adapter = tagsAdapter
            findViewById<RecyclerView>(R.id.rvTags).addItemDecoration(EvaluationTagAdapter.ItemDecoration())

            evaluationHolder = UserEvaluationAdapter.UserEvaluationViewHolder(activity, findViewById(R.id.userEvaluationLayout))
        }

        setEvaluationData(data)
        setTagsData(data)
    }

    private fun setTagsData(data: EvaluationDetailsInfo) {
        // Undoes the freeze applied by refreshTagsView so the new tags can lay out, then re-arms
        // the listener to measure them again.
        findViewById<RecyclerView>(R.id.rvTags).suppressLayout(false)
        findViewById<RecyclerView>(R.id.rvTags).viewTreeObserver.addOnGlobalLayoutListener(tagLayoutListener)

        //填充新的标签数据
        tags.clear()
        // A leading '全部' tag always carries the total count, 0 when evalCount is null, followed by
        // any top tags.
        tags.add(EvaluationTagEntity(0, 0, "全部", data.evalCount ?: 0))
        if (!data.topTags.isNullOrEmpty()) {
            tags.addAll(data.topTags!!)
        }
        tagsAdapter?.notifyDataSetChanged()
    }

    private fun setEvaluationData(data: EvaluationDetailsInfo) {
        val entity = data.traEvalContent

        findViewById<TextView>(R.id.tvEvaluationCount).text = "(${data.evalCount ?: 0})"
        findViewById<TextView>(R.id.tvGoodPercent).text = "好评${subZero(data.evalScore)}%"

        evaluationHolder?.itemView?.visibility = if (entity == null) View.GONE else View.VISIBLE
        if (entity != null) {
            evaluationHolder?.bindInfo(entity, true)
        }
    }

    /**
     * 去除多余的0
     */
    private fun subZero(value: Double?): String {
        // Truncates to two decimals, then drops trailing zeros: 97.456 gives "97.45", 98.0 gives
        // "98", and 100.0 gives "100" because toPlainString avoids "1E+2"; null gives an empty
        // string, which leaves "好评%".
        return if (value == null) {
            ""
        } else {
            BigDecimal.valueOf(value)
                    .setScale(2, BigDecimal.ROUND_DOWN)
                    .stripTrailingZeros()
                    .toPlainString()
        }
    }

    /**
     * 限制Tags可展示高度在单行*2
     */
    private fun refreshTagsView() {
        findViewById<RecyclerView>(R.id.rvTags).suppressLayout(false)
        // With two or more lines, the height becomes twice the first line's cross size, so 40px
        // lines give 80px and later lines are clipped; a single line wraps its content.
        findViewById<RecyclerView>(R.id.rvTags).layoutParams.height = if (tagLayoutManager.flexLines.size >= 2) {   //大于或等于两行
            tagLayoutManager.flexLines[0].crossSize * 2 /*单行高度*/
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
        findViewById<RecyclerView>(R.id.rvTags).requestLayout()
        findViewById<RecyclerView>(R.id.rvTags).suppressLayout(true)
    }


}
