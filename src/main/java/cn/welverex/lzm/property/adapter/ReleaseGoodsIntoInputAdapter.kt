/*
 * Lets the user edit a growable list of goods entries in place, each row holding a 1-based heading
 * and two fields for name and spec, both backed by data[position]. The delete action is hidden on
 * the first row, so that entry cannot be removed from its row. An entry with both fields empty is
 * deleted at once; any other entry needs confirmation in a dialog. Both paths remove the item,
 * rebind the following rows and pass the new size to itemDeleteListener. Typed text reaches the
 * entity only through a watcher that is attached while a field has focus.
 */
package cn.welverex.lzm.property.adapter

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.release.GoodsInfoInputEntity
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 物品明细输入适配器
 *
 */
class ReleaseGoodsIntoInputAdapter(context: Context, var data: MutableList<GoodsInfoInputEntity>, private val itemDeleteListener: ((Int) -> Unit)) : CommonAdapter<GoodsInfoInputEntity>(context, R.layout.item_release_goods_layout, data) {
    override fun convert(holder: ViewHolder, t: GoodsInfoInputEntity, position: Int) {
        holder.setText(R.id.tvNum, String.format("物品明细（%d）",position+1))
        val tvDelete = holder.getView<TextView>(R.id.tvDelete)
        tvDelete.visibility = if (position == 0) View.GONE else View.VISIBLE
        tvDelete.setOnClickListener {
            EventCollectUtil.onEventCount(mContext, "goods_pass_delete_details")
            // Only an entry whose name and spec are both empty skips the confirmation dialog.
            if (t.itemName.isEmpty() && t.itemSpec.isEmpty()) {
                // Taken before removal, this equals the size after removal. For example, with 4
                // entries and position 1 deleted, datasize is 3.
                val datasize = data.size - 1
                data.removeAt(position)
                notifyItemRemoved(position)
                // Rebinding from the removed position refreshes the headings and the positions
                // captured by the click and text closures. Without it, the rows below would write
                // into the wrong entries.
                notifyItemRangeChanged(position, datasize)
                itemDeleteListener(datasize)
            } else {
                onDeleteDialog(position)
            }
        }
        val etName = holder.getView<EditText>(R.id.etGoodsNameValue)
        val etNum = holder.getView<EditText>(R.id.etGoodsNumValue)
        // The new watcher is added only on focus gain, so filling the fields here does not write
        // back through it.
        etName.setText(t.itemName)
        etNum.setText(t.itemSpec)
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // One watcher serves both fields, so the focused field decides whether name or
                // spec is updated.
                if (etName.hasFocus()) {
                    data[position].itemName = s.toString()
                } else if (etNum.hasFocus()) {
                    data[position].itemSpec = s.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        }
        // Adding the watcher on focus gain and removing it on focus loss keeps it active only
        // while the user edits that field.
        etName.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                etName.addTextChangedListener(watcher)
            } else {
                etName.removeTextChangedListener(watcher)
            }
        }
        etNum.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                etNum.addTextChangedListener(watcher)
            } else {
                etNum.removeTextChangedListener(watcher)
            }
        }
    }

    /**
     * Blanks the name and spec of every entry in datas but keeps the entries themselves, then
     * rebinds all rows so the fields show empty.
     */
    fun clearInput() {
        for (d in datas) {
            d.itemSpec = ""
            d.itemName = ""
        }
        this.notifyDataSetChanged()
    }

    private fun onDeleteDialog(position: Int) {
        val mAlertDialog = AlertDialog.Builder(mContext, R.style.my_alert_dialog_style).create()
        // Confirming runs the same removal, rebinding and size callback as deleting an empty
        // entry.
        mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定") { dialog, which ->
            val datasize = data.size - 1
            data.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, datasize)
            itemDeleteListener(datasize)
            dialog.dismiss()
        }
        mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消") { dialog, which -> dialog.dismiss() }
        // A back press closes the dialog without removing anything.
        mAlertDialog.setCancelable(true)
        mAlertDialog.setMessage("确认删除该物品?")
        mAlertDialog.show()
        // The dialog's buttons exist only once show() has run, so the positive button is
        // recoloured afterwards.
        if (null != mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE)) {
            mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.resources.getColor(R.color.c1))
        }
    }

}
