/*
 * Bottom sheet that lists strings; tapping a row reports its text and index to the listener, then
 * dismisses. The show overload copies the list in before showing, and the inline adapter reads
 * that copy. Cancel closes the sheet without calling the listener.
 */
package cn.welverex.lzm.user.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.user.R

/**
 * 底部的简单选择列表：点选一项后回调 (文字, 位置) 并关闭
 */
class SimpleDialog : DialogFragment() {

    /**
     * Null means a row tap only dismisses the sheet.
     */
    private var listener: ((String, Int) -> Unit)? = null
    /**
     * The dialog owns this copy of the caller's list. Clearing it first means a reused instance
     * shows only the latest items.
     */
    private val items = ArrayList<String>()

    fun setListener(listener: (String, Int) -> Unit) {
        this.listener = listener
    }

    fun show(manager: FragmentManager, tag: String, list: List<String>) {
        items.clear()
        items.addAll(list)
        show(manager, tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.user_dialog_simple, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rvItems)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Rows use an anonymous holder, and tvItem is looked up on every bind.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.user_item_simple_dialog, parent, false)
                ) {}

            override fun getItemCount(): Int = items.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val text = items[position]
                holder.itemView.findViewById<TextView>(R.id.tvItem).text = text
                holder.itemView.setOnClickListener {
                    // Reports the bind-time index, e.g. tapping the third row gives (text, 2).
                    listener?.invoke(text, position)
                    dismissAllowingStateLoss()
                }
            }
        }
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onStart() {
        super.onStart()
        // Full width, pinned to the bottom; this runs in onStart because the dialog window exists
        // by then.
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
    }
}
