/*
 * Spaces every row 10dp apart and draws a group label in an extra 25dp band above the first row of
 * each group. Callers feed items through addDataList in adapter order. For each label string, it
 * records the positions that carry the label and the lowest of them. Both getItemOffsets and
 * onDraw show the label only at that lowest position. Call refresh before feeding a new data set,
 * because positions keep counting on from earlier calls.
 */
package cn.welverex.lzm.parking.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.parking.R

/**
 * [RecyclerView.LayoutManager]中按照时间分组排列的数据为条件而创建的装饰者.
 * 具体逻辑为：时间相同的项目之间距10dp；不同时间的项目之间距10dp的同时向其添加时间标志.
 */
class DateItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
    private val labelFieldList: MutableList<DateLabelField> = mutableListOf()
    /**
     * Maps each label to the pair (positions holding that label, lowest of those positions).
     */
    private val labelMap: MutableMap<String, Pair<Set<Int>, Int>> = mutableMapOf()

    private val space: Int = context.dp2px(10)
    private val mLabelHeight: Int = context.dp2px(25) //时间标签文字的高度

    private val mPaint = Paint()
    /**
     * Stored in pixels. The setter treats the assigned value as sp and converts it.
     */
    var mTextSize = TypedValue.applyDimension( //text size
        TypedValue.COMPLEX_UNIT_SP, 14f,
        context.resources.displayMetrics
    )
        set(value) {
            field = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, value,
                context.resources.displayMetrics
            )
            mPaint.textSize = field //set paint's textSize
        }

    var mTextColor = ContextCompat.getColor(context, R.color.c4) //text color
        set(value) {
            field = value
            mPaint.color = value //set paint's color
        }

    init {
        mPaint.color = mTextColor
        mPaint.textSize = mTextSize
        //消除锯齿
        mPaint.isAntiAlias = true
    }

    /** 刷新一下，需要重新装饰列表. */
    fun refresh() {
        labelFieldList.clear()
        labelMap.clear()
    }

    /** 添加一组数据，所有的数据应按照[DateLabelField.labelField]字段排好顺序. */
    fun addDataList(list: List<DateLabelField>) {
        // Indices are offset by the items already stored. Example: feeding labels A, A, B and then
        // B, C gives A {0,1} min 0, B {2,3} min 2, and C {4} min 4, so labels are drawn at
        // positions 0, 2 and 4.
        for ((index, field) in list.mapIndexed { index, field ->
            IndexedValue(
                index + labelFieldList.size,
                field
            )
        }) {
            labelMap[field.labelField] = labelMap[field.labelField]?.first?.toMutableSet().apply {
                this?.add(index)
            }?.let {
                Pair(it, it.min() ?: -1)
            } ?: let {
                setOf(index).let {
                    Pair(it, it.min() ?: -1)
                }
            }
        }

        // Appended after the map update so that the index offset above used the old size.
        labelFieldList.addAll(list)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val count: Int = parent.childCount
        for (i in 0 until count) {
            val view: View = parent.getChildAt(i)
            val left: Int = parent.paddingLeft + ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                MarginLayoutParamsCompat.getMarginStart(this)
            } ?: 0)
            val adapterPosition = parent.getChildAdapterPosition(view)

            if (isShowItemLabel(adapterPosition)) {
                // Puts the text's vertical middle about half the label height above the row's top,
                // inside the band reserved by getItemOffsets.
                val bottom: Int = view.top - mLabelHeight / 2

                val labelStr = getItemLabelStr(adapterPosition)
                //get text width and height
                val mBounds = Rect()
                mPaint.getTextBounds(labelStr, 0, labelStr.length, mBounds)

                //draw label text
                c.drawText(
                    labelStr,
                    left.toFloat(),
                    (bottom + mBounds.height() / 2).toFloat(),
                    mPaint
                )
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val adapterPosition = parent.getChildAdapterPosition(view)

        if (isShowItemLabel(adapterPosition))
            // A group's first row reserves 35dp (25dp label plus 10dp gap); every other row
            // reserves only the 10dp gap.
            outRect.set(0, mLabelHeight + space, 0, 0)
        else
            outRect.set(0, space, 0, 0)
    }

    private fun isShowItemLabel(position: Int): Boolean {
        // Positions outside the stored items, including RecyclerView.NO_POSITION (-1), never get a
        // label.
        if (position < 0 || position >= labelFieldList.size) return false
        val labelField: String = labelFieldList[position].labelField
        val triple = labelMap[labelField]
        return triple?.second == position
    }

    private fun getItemLabelStr(position: Int): String {
        if (position >= labelFieldList.size) return ""
        // Scans every group and returns the first label whose position set contains this position,
        // or an empty string if none does.
        for ((key, value) in labelMap) {
            if (value.first.contains(position)) return key
        }
        return ""
    }
}
