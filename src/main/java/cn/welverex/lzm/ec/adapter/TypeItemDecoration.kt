/*
 * Draws grouped section labels for a RecyclerView and keeps the current group's label pinned at
 * the top. addDataList records, for each label string, the adapter positions carrying it and the
 * smallest of them. getItemOffsets uses that smallest position to reserve mLabelHeight above a
 * group's first item and space above the rest. onDraw writes the label into that gap, and
 * onDrawOver paints a filled bar with the top item's label over the list, calling scrollNameChange
 * when that label changes.
 */
package cn.welverex.lzm.ec.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ec.R

class TypeItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {


    //记录所有数据
    private val labelFieldList: MutableList<TypeLabelField> = mutableListOf()

    //记录并且归类所有的数据：3、4 - label1、7 - label2
    private val labelMap: MutableMap<String, Pair<MutableSet<Int>, Int>> = mutableMapOf()


    private val leftSpace = dp2px(context, 12)
    /**
     * The setter also recolors labelPaint, because the paint is configured only once in init.
     */
    var mLabelColor = ContextCompat.getColor(context, R.color.c11)
        set(value) {
            labelPaint.color = value
            field = value
        }
    /**
     * The setter takes a value in sp but stores the converted pixel size, so reading it back
     * returns pixels.
     */
    var mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, context.resources.displayMetrics)
        set(value) {
            field = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.resources.displayMetrics)
            mPaint.textSize = field
        }
    var mTextColor = ContextCompat.getColor(context, R.color.c4)
        set(value) {
            mPaint.color = value
            field = value
        }

    /**
     * Gap above items that are not the first of their group.
     */
    private val space = dp2px(context, 30)
    private val mLabelHeight = dp2px(context,  42)

    private val labelPaint = Paint()
    private val mPaint = Paint()
    private val mRect = Rect()
    private var topName = ""

    var scrollNameChange: ((labelStr: String) -> Unit)? = null

    /**
     * Property setters do not run for initial values, so the paints are configured here.
     */
    init {
        mPaint.color = mTextColor
        mPaint.textSize = mTextSize
        mPaint.isAntiAlias = true

        labelPaint.color = mLabelColor
        labelPaint.isAntiAlias = true
    }

    /**
     * 刷新数据
     */
    fun refreshData(list: List<TypeLabelField>) {
        refresh()
        addDataList(list)
    }

    fun refresh() {
        labelFieldList.clear()
        labelMap.clear()
    }
    fun addDataList(list: List<TypeLabelField>) {
        list.forEachIndexed { index, field ->
            val pos = labelFieldList.size + index
            val labelField = field.getLabelField()
            val set = labelMap[labelField]?.first ?: mutableSetOf()
            set.add(pos)
            // The minimum is recomputed, so a group that is appended to later still keeps its
            // earliest position.
            labelMap[labelField] = Pair(set, set.minOrNull() ?: -1)
        }
        labelFieldList.addAll(list)
    }



    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        val count = parent.childCount
        for (i in 0 until count) {
            val child = parent.getChildAt(i)
            val position: Int = parent.getChildAdapterPosition(child)
            // Draws the bar for the first visible child once the list has scrolled past position
            // 0, or when item 0's own label gap has started to leave the top.
            if ((i == 0 && position > 0) || (position == 0 && child.top - mLabelHeight < 0)) {
                mRect.left = 0
                mRect.right = (parent.width)

                /*计算矩形的上与下*/
                mRect.top = 0
                mRect.bottom = (mLabelHeight)

                c.drawRect(mRect, labelPaint)

                val centerY: Int = mRect.top + mLabelHeight / 2
                val labelStr = getItemLabelStr(position)//获取要显示的字符串

                //获取baseline
                val bounds = Rect()
                mPaint.getTextBounds(labelStr, 0, labelStr.length, bounds)
                // Adding half the text height to the bar's center places the baseline so the text
                // sits roughly centered in the bar.
                val baseline = centerY + bounds.height() / 2
                //绘制文字
                c.drawText(labelStr, leftSpace.toFloat(), baseline.toFloat(), mPaint)

                // The callback fires only when the pinned label changes, not on every frame.
                if(topName != labelStr) {
                    topName = labelStr
                    scrollNameChange?.invoke(labelStr)
                }
            }

        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            val index: Int = parent.getChildAdapterPosition(child)

            if (isShowItemLabel(index)) {
                // The center of the mLabelHeight gap that getItemOffsets reserved above this
                // child.
                val bottomY: Int = child.top - mLabelHeight / 2
                val labelStr: String = getItemLabelStr(index)
                val bounds = Rect()
                mPaint.getTextBounds(labelStr, 0, labelStr.length, bounds)
                val baseline: Int = bottomY + bounds.height() / 2
                c.drawText(labelStr, leftSpace.toFloat(), baseline.toFloat(), mPaint)
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val pos = parent.getChildAdapterPosition(view)
        outRect.set(0, if (isShowItemLabel(pos)) mLabelHeight else space, 0, 0)
    }

    /**
     * 判断对应位置是否显示标签
     */
    private fun isShowItemLabel(position: Int): Boolean {
        // Rejects the -1 that RecyclerView returns for views without an adapter position.
        if (position < 0 || position >= labelFieldList.size){
            return false
        }
        val labelField = labelFieldList[position].getLabelField()
        val pair = labelMap[labelField]
        return pair != null && pair.second == position
    }

    /**
     * 获取标签字符串
     */
    private fun getItemLabelStr(position: Int): String {
        if (position >= labelFieldList.size) {
            return ""
        }
        // Scans each group's position set, and returns an empty string when no group holds the
        // position.
        val iterator = labelMap.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.value.first.contains(position)) {
                return entry.key
            }
        }
        return ""
    }
}
