/*
 * Lets the user pick one KeyValueEntity from rows that show its key, with an optional title and a
 * close icon. Callers set mOnSelectKeyValueListener and open it through the four-argument show,
 * which stores the title and list before the dialog starts. onStart then builds the adapter over
 * that same list. Tapping a row hands that row's entity to the listener and dismisses, and setList
 * swaps the rows in place later.
 */
package cn.welverex.lzm.property.ui.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.KeyValueEntity
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class SelectServiceTypeDialog: MyBottomDialog() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_select_service_type_layout
    }
    /**
     * Receives the tapped entity; while it is null, row taps neither report a choice nor close the
     * dialog.
     */
    var mOnSelectKeyValueListener:((KeyValueEntity?)-> Unit)? = null
    /**
     * Holds the caller's list by reference, so setList edits that same list; it stays null until
     * show runs, so setList does nothing before then.
     */
    private var mList: MutableList<KeyValueEntity>? = null
    private var commonAdapter: CommonAdapter<KeyValueEntity>? = null
    private var mTitle: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        // A null or empty title leaves the layout's own title text.
        if (!TextUtils.isEmpty(mTitle)) {
            requireView().findViewById<TextView>(R.id.tv_title).apply {
                text = mTitle
            }
        }
        // Rebuilt on every start, reading whatever mList holds at that moment.
        commonAdapter = object :
            CommonAdapter<KeyValueEntity>(requireContext(), R.layout.item_key_value, mList) {
            override fun convert(holder: ViewHolder, t: KeyValueEntity, position: Int) {
                holder.setText(R.id.tv_key, t.key)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rcv_key_value).adapter = commonAdapter
        requireView().findViewById<RecyclerView>(R.id.rcv_key_value).layoutManager =
            LinearLayoutManager(requireContext())
        // onStart can run again on the same view, so this guard adds the divider only once.
        if (requireView().findViewById<RecyclerView>(R.id.rcv_key_value).itemDecorationCount == 0) {
            requireView().findViewById<RecyclerView>(R.id.rcv_key_value).addItemDecoration(
                DividerItemDecoration(
                    requireContext(),
                    RecyclerView.VERTICAL
                )
            )
        }
        commonAdapter?.setOnItemClickListener(object: MultiItemTypeAdapter.OnItemClickListener{
            override fun onItemClick(
                view: View,
                holder: RecyclerView.ViewHolder,
                position: Int
            ) {
                // Only close the dialog when someone listens for the selection
                mOnSelectKeyValueListener?.let {
                    // Passes null if no list was given.
                    it.invoke(mList?.get(position))
                    dismissAllowingStateLoss()
                }
            }

            override fun onItemLongClick(
                view: View,
                holder: RecyclerView.ViewHolder,
                position: Int
            ): Boolean {
                // Returning false leaves long presses unconsumed.
                return false
            }

        })

    }

    /**
     * The rows are redrawn only once onStart has created the adapter; a null list empties them.
     */
    fun setList(list: List<KeyValueEntity>?) {
        mList?.clear()
        mList?.addAll(list ?: emptyList())
        commonAdapter?.notifyDataSetChanged()
    }

    fun show(manager: FragmentManager, tag: String?, title:String, list: MutableList<KeyValueEntity>) {
        this.mTitle = title
        this.mList = list
        super.show(manager, tag)
    }
}
