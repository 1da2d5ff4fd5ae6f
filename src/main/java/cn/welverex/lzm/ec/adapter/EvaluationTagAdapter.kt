/*
 * Lists evaluation tags as chips showing a name and usage count, highlighting the chip at
 * currPosition and spacing every chip through ItemDecoration. If currListener is set before
 * binding, tapping a chip moves the highlight by redrawing the old and new rows and then reports
 * the tag's id. Selection is tracked only by position, so it refers to whatever entry sits at that
 * index in data.
 */
package cn.welverex.lzm.ec.adapter

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.covertColorAlpha
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.EvaluationTagEntity

import com.qmuiteam.qmui.kotlin.onClick

class EvaluationTagAdapter(private val context: Activity,private val data : List<EvaluationTagEntity>) : RecyclerView.Adapter<EvaluationTagAdapter.TagHolder>() {

    class TagHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTagName: TextView = itemView.findViewById(R.id.tvTagName)
        val tvTagCount: TextView = itemView.findViewById(R.id.tvTagCount)
    }

    class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // A 4dp offset is applied to all four sides, so neighbouring chips end up 8dp apart.
            val itemSpace = view.context.dp2px(4)
            outRect.set(itemSpace,itemSpace,itemSpace,itemSpace)
        }
    }

    var currPosition : Int = 0
    var currListener : ((tagId : Int) -> Unit)? = null

    private fun currDrawable() : Drawable{
        val dr = context.resources.getDrawable(R.drawable.ec_bg_c1_4dp)
        // 0.1 times 255 truncates to 25, which gives the highlight drawable a faint tint.
        dr.alpha = (0.1f*255).toInt()
        return dr
    }

    private fun normalDrawable() : Drawable{
        return context.resources.getDrawable(R.drawable.bg_c9_4dp)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ec_item_evaluation_tag, parent,false)
        return TagHolder(view)
    }

    override fun onBindViewHolder(holder: TagHolder, position: Int) {
        val tag = data[position]
        holder.tvTagName.text = tag.tagName
        holder.tvTagCount.text = tag.usageNum.toString()
        if (position == currPosition){
            // Three lines below, currDrawable replaces this colour background, so the drawable
            // decides what finally shows.
            holder.itemView.setBackgroundColor(covertColorAlpha(context, R.color.c1, 25))
            holder.tvTagName.setTextColor(context.resources.getColor(R.color.c1))
            holder.tvTagCount.setTextColor(context.resources.getColor(R.color.c1))
            holder.itemView.background = currDrawable()
        }else {
            holder.tvTagCount.setTextColor(holder.tvTagName.resources.getColor(R.color.c6))
            holder.tvTagName.setTextColor(context.resources.getColor(R.color.c5))
            holder.itemView.background = normalDrawable()
        }
        // The click handler is attached only when a listener exists at bind time, so rows bound
        // before the listener was set stay unclickable until they are rebound.
        currListener?.also {
            holder.itemView.onClick {
                // The old position is saved so that both the previous row and the new row are
                // redrawn, and tapping the current chip simply redraws it twice.
                val sp = currPosition
                currPosition = position
                notifyItemChanged(sp)
                notifyItemChanged(position)
                currListener?.invoke(tag.tagId)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }


}
