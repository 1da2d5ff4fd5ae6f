/*
 * Binds a one-line text field to its entity on a possibly recycled row. The watcher from the
 * previous bind, kept in the view's tag, is removed before new text is set. The new watcher is
 * attached only while the field has focus, so setText calls made from code never write into an
 * entity.
 */
package cn.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.adapter.setFormTitle
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import org.json.JSONObject

/**
 * 单行文本（102）：输入内容写回 value，fieldValue 中的 maxLength 限制长度
 */
class FieldSingleEtDelegate(val context: Context, @ColorInt private val color: Int) :
    ItemViewDelegate<FormTemplateEntity> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_item_field_single_et
    }

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        holder.getView<TextView>(R.id.tvTitle).setFormTitle(t)
        val etValue = holder.getView<EditText>(R.id.etValue)
        holder.getView<LinearLayout>(R.id.llContent).setBackgroundColor(color)
        etValue.setBackgroundColor(color)
        etValue.hint = t.fieldTip
        (etValue.getTag(R.id.etValue) as? TextWatcher)?.let { etValue.removeTextChangedListener(it) }
        // The old watcher is already detached here, so this setText cannot copy one item's text
        // into the previous item's entity.
        etValue.setText(t.value ?: "")
        val maxLength = try {
            // A missing, empty or non-object fieldValue makes JSONObject throw, which falls back
            // to 0, meaning no length limit.
            JSONObject(t.fieldValue ?: "").optInt("maxLength", 0)
        } catch (e: Exception) {
            0
        }
        // Filters are replaced on every bind, so a limit from a recycled row does not carry over.
        // For example, maxLength 20 keeps at most 20 characters, and 0 clears all filters.
        etValue.filters = if (maxLength > 0) arrayOf(InputFilter.LengthFilter(maxLength)) else arrayOf()
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // 仅在输入框有焦点时同步输入内容
                if (etValue.hasFocus()) {
                    t.value = s.toString()
                    t.notEmpty = s.isNotEmpty()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        }
        etValue.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) etValue.addTextChangedListener(watcher) else etValue.removeTextChangedListener(watcher)
        }
        etValue.setTag(R.id.etValue, watcher)
        // A view that already has focus gets no focus change, so the watcher is attached directly.
        if (etValue.hasFocus()) etValue.addTextChangedListener(watcher)
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 102
    }
}
