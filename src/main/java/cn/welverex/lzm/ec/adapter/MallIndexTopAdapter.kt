/*
 * Binds each IndexGroup to a cell showing its name and up to two goods covers. Each cover opens
 * GoodsDetailActivity with its goodsId. The nested ItemDecoration spaces and outlines a two-column
 * GridLayoutManager grid. It adds 3dp gaps between rows, a single vertical line down the centre,
 * and a horizontal line under every cell except those in the last row.
 */
package cn.welverex.lzm.ec.adapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.get
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.IndexGroup
import cn.welverex.lzm.ec.ui.GoodsDetailActivity
import coil.load
import com.qmuiteam.qmui.kotlin.onClick

class MallIndexTopAdapter(private val activity: FragmentActivity,
                          private val data: List<IndexGroup>?
) : RecyclerView.Adapter<MallIndexTopAdapter.TopHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ec_item_mall_index_top, parent, false)
        return TopHolder(view)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: TopHolder, position: Int) {
        val group = data?.get(position)
        holder.tvGroupTitle.text = group?.groupName

        // Slot 0 needs at least one goods and slot 1 needs two. INVISIBLE rather than GONE keeps
        // an empty slot's space, so a group with one goods still lays out like a full cell.
        if ((group?.mallGoods?.size ?: 0) > 0) {
            holder.ivImg0.visibility = View.VISIBLE
            holder.ivImg0.load(group?.mallGoods?.get(0)?.coverImg ?: "") {
                placeholder(R.drawable.lzm_icon_default_icon)
                error(R.drawable.lzm_icon_default_icon)
            }
            holder.ivImg0.onClick {
                GoodsDetailActivity.lunch(activity, group?.mallGoods?.get(0)?.goodsId ?: 0)
            }
        } else {
            holder.ivImg0.visibility = View.INVISIBLE
            // Holders are recycled, so clearing the listener stops a click on an empty slot from
            // opening goods bound to an earlier group.
            holder.ivImg0.setOnClickListener(null)
        }

        if ((group?.mallGoods?.size ?: 0) > 1) {
            holder.ivImg1.visibility = View.VISIBLE
            holder.ivImg1.load(group?.mallGoods?.get(1)?.coverImg ?: "") {
                placeholder(R.drawable.lzm_icon_default_icon)
                error(R.drawable.lzm_icon_default_icon)
            }
            holder.ivImg1.onClick {
                GoodsDetailActivity.lunch(activity, group?.mallGoods?.get(1)?.goodsId ?: 0)
            }
        } else {
            holder.ivImg1.visibility = View.INVISIBLE
            holder.ivImg1.setOnClickListener(null)
        }
    }

    class TopHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvGroupTitle: TextView = itemView.findViewById(R.id.tvGroupTitle)
        val ivImg0: ImageView = itemView.findViewById(R.id.ivImg0)
        val ivImg1: ImageView = itemView.findViewById(R.id.ivImg1)
    }


    /**
     * Casts every child's layoutParams to GridLayoutManager.LayoutParams, so it throws with any
     * other layout manager. Its row rules assume two items per row.
     */
    class ItemDecoration : RecyclerView.ItemDecoration() {

        val paint = Paint()

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
            val itemCount = parent.adapter?.itemCount ?: 0

            // With the usual span size of 1, this skips spacing only when the list holds a single
            // item.
            if (itemCount <= layoutParams.spanSize) return

            // The top row gets space only below and the last row gets space only above; everything
            // else gets both, giving 6dp between rows. Example with 5 items: 0 and 1 bottom, 2 and
            // 3 both, 4 top. With 6 items, position 4 (itemCount - 2, even count) joins 5 as last
            // row.
            if (layoutParams.viewLayoutPosition == 0 || layoutParams.viewLayoutPosition == 1) {
                outRect.set(0, 0, 0, parent.context.dp2px(3))
            } else if (layoutParams.viewLayoutPosition == itemCount - 1) {
                outRect.set(0, parent.context.dp2px(3), 0, 0)
            } else if (layoutParams.viewLayoutPosition == itemCount - 2 && itemCount % 2 == 0) {
                outRect.set(0, parent.context.dp2px(3), 0, 0)
            } else {
                outRect.set(0, parent.context.dp2px(3), 0, parent.context.dp2px(3))
            }

        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            paint.color = parent.context.resources.getColor(R.color.c8)
            paint.strokeWidth = parent.context.dp2px(1) * .5f

            super.onDraw(c, parent, state)

            // 分割线
            val top = parent.context.dp2px(12)
            // The centre line is drawn once across the whole RecyclerView, inset 12dp at top and
            // bottom, rather than per item.
            val bottom = parent.measuredHeight - parent.context.dp2px(12)
            c.drawLine(parent.measuredWidth / 2f, top.toFloat(), parent.measuredWidth / 2f, bottom.toFloat(), paint)

            // 水平分割线
            for (i in 0 until parent.childCount) {
                val child = parent[i]
                onDrawVertical(child, c, parent, state)
            }
        }

        private fun onDrawVertical(child: View, c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val paddingLeft = parent.context.dp2px(12).toFloat()
            val layoutParams = child.layoutParams as GridLayoutManager.LayoutParams
            val itemCount = parent.adapter?.itemCount ?: 0

            if (itemCount <= layoutParams.spanSize) return
            if (layoutParams.viewLayoutPosition == itemCount - 1) return
            if (layoutParams.viewLayoutPosition == itemCount - 2 && itemCount % 2 == 0) return

            if (layoutParams.spanIndex % 2 == 0) {
                c.drawLine((child.left + paddingLeft), child.bottom.toFloat(), child.right.toFloat(), child.bottom.toFloat(), paint)
            } else {
                c.drawLine(child.left.toFloat(), child.bottom.toFloat(), (child.right - paddingLeft), child.bottom.toFloat(), paint)
            }
        }

    }

}
