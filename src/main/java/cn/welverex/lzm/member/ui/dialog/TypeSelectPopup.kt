/*
 * Shows a full-screen popup with a four-column grid of goods groups, reports the tapped group's id
 * and name to a listener, then closes. The constructor inflates the layout, copies the groups,
 * wires the adapter and click handlers, and posts an animation that grows the list downward from
 * its top edge. Dismissal plays the same animation in reverse and only closes the window when that
 * animation ends.
 */
package cn.welverex.lzm.member.ui.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.GoodsTypeAdapter
import cn.welverex.lzm.member.data.bean.IntegralGoodsGroupEntity
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

class TypeSelectPopup(
    private var context: Context,
    list: List<IntegralGoodsGroupEntity>,
    val onGoodsTypeListener: OnGroupIdListener
) : PopupWindow(context) {
    /**
     * Private copy of the constructor list, read by both the adapter and the item-click lookup, so
     * a tapped position always indexes the shown entry.
     */
    private val data = mutableListOf<IntegralGoodsGroupEntity>()
    private val recyclerView: RecyclerView
    private val adapter: GoodsTypeAdapter
    /**
     * Holds the most recent reveal or hide animation; it is unset until the posted reveal runs, so
     * dismiss checks isInitialized first.
     */
    private lateinit var animator: ObjectAnimator

    init {
        contentView = LayoutInflater.from(this.context).inflate(R.layout.pop_type_selector_layout, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        animationStyle = R.style.PopupWindow
        isFocusable = true
        data.addAll(list)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        recyclerView = contentView.findViewById<RecyclerView>(R.id.rcv)
        adapter = GoodsTypeAdapter(this.context, data, 1)
        initRecyclerView()
        // Taps that reach the root view outside any grid item start the animated close.
        contentView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        // Posted so it runs after layout, when the list's top and bottom hold measured values to
        // animate between.
        contentView.post({
            animator = ObjectAnimator.ofInt(
                recyclerView, "bottom",
                recyclerView.top, recyclerView.bottom
            )
            animator.duration = 300
            animator.start()
        })
    }

    private fun initRecyclerView() {
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // Position indexes data directly; for example, position 5 is the second cell of
                // the second row in the four-column grid.
                onGoodsTypeListener.onGroupId(data[position].groupId, data[position].groupName)
                dismiss()
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                return false
            }

        })
        adapter.notifyDataSetChanged()
    }

    override fun dismiss() {
        // Stops a still-running reveal so two animators do not drive the bottom edge at once.
        if (this::animator.isInitialized) animator.cancel()
        animator = ObjectAnimator.ofInt(
            recyclerView, "bottom",
            recyclerView.top, recyclerView.bottom
        )
        // Reversing runs the bottom edge from its full value back to the top, shrinking the list
        // upward.
        animator.reverse()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                // Calls PopupWindow's own dismiss; calling this class's dismiss here would start
                // another hide animation instead of closing.
                super@TypeSelectPopup.dismiss()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
    }

    interface OnGroupIdListener {
        fun onGroupId(groupId: Int, groupName: String)
    }
}
