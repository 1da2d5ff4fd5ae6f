package cn.welverex.lzm.ec.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.EvaluationTagEntity

import com.google.android.flexbox.FlexboxLayout

@SuppressLint("SetTextI18n")
internal class EvaluationTagView(context: Context, attr: AttributeSet? = null) : AppCompatTextView(context, attr) {

    private var tag : EvaluationTagEntity? = null
    var selectTagListener : ((isAdd:Boolean,tag : EvaluationTagEntity)->Unit)? = null

    init {
        layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
        isSingleLine = true
        maxLines = 1
        setLines(1)
        val p5 = context.dp2px(5)
        setPadding(0,p5,0,p5)

        // Taps before bind do nothing. After bind, the flipped state is applied first and then
        // reported to the listener together with the tag.
        setOnClickListener {
            tag?.let {
                val b = isSelected.not()
                isSelected = b
                selectTagListener?.invoke(b,it)
            }
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            setBackgroundResource(R.drawable.bg_blue_4dp)
            setTextColor(ContextCompat.getColor(context,R.color.c11))
        } else{
            setBackgroundResource(R.drawable.bg_c9_4dp)
            setTextColor(ContextCompat.getColor(context,R.color.c4))
        }
    }

    fun bind(tag: EvaluationTagEntity,selected:Boolean) {
        this.tag = tag
        this.isSelected = selected
        // Three spaces on each side give horizontal room, since the padding is set only at the top
        // and bottom.
        setText("   ${tag.tagName}   ")
    }

}
