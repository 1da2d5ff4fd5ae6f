/*
 * Binds a multi-line text form field to its FormTemplateEntity, showing the hint and the current
 * value. It applies an optional length limit read from the fieldValue JSON and writes edits back
 * to t.value and t.notEmpty. The watcher is stored on the EditText under the R.id.etValue tag.
 * That way a recycled view drops the previous entity's watcher before its text is reset. The
 * watcher is attached only while the field has focus, so text set in code never writes into the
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

import org.json.JSONException
import org.json.JSONObject

class FieldMultiEtDelegate(val context: Context, @ColorInt private val color: Int) :
    ItemViewDelegate<FormTemplateEntity> {

    /**
     * Shared by every convert call and reset at the start of each bind.
     */
    private var maxLength = 0

    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_item_field_multi_et
    }

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        tvTitle.setFormTitle(t)
        val etValue = holder.getView<EditText>(R.id.etValue)
        val llContent = holder.getView<LinearLayout>(R.id.llContent)
        llContent.setBackgroundColor(color)
        etValue.setBackgroundColor(color)

        //填充提示语
        etValue.hint = t.fieldTip
        (etValue.getTag(R.id.etValue) as? TextWatcher)?.let { etValue.removeTextChangedListener(it) }
        //填充默认值
        if (!t.value.isNullOrEmpty()) {
            // Runs after the old watcher is removed, so the previous entity's value is not
            // overwritten with this one.
            etValue.setText(t.value)
        } else {
            etValue.setText("")
        }
        //填充最大长度
        maxLength = 0
        // Example: {"maxLength":200} gives a 200-character filter. A missing key or invalid JSON
        // throws JSONException and leaves 0, meaning no limit.
        try {
            //从 fieldValue 中获取最大长度
            maxLength = JSONObject(t.fieldValue ?: "").get("maxLength") as Int
        } catch (e: JSONException) {
            //Ignore
        }
        if (maxLength != 0) {
            etValue.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        } else {
            // An empty array clears a limit left behind by the previously bound row.
            etValue.filters = arrayOf()
        }
        //输入框内容变化监听
        val inputTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                //仅在输入框有焦点时同步输入内容
                if (etValue.hasFocus()) {
                    t.value = s.toString()
                    // True for any non-empty text, false once the box is cleared.
                    t.notEmpty = !t.value.isNullOrEmpty() && t.value!!.isNotEmpty()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        }
        etValue.setTag(R.id.etValue, inputTextWatcher)
        // A recycled view that already has focus gets no focus-change event, so the watcher is
        // attached here.
        if (etValue.hasFocus()) {
            etValue.addTextChangedListener(inputTextWatcher)
        }
        //输入框获得焦点时添加输入框内容变化监听
        etValue.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    etValue.addTextChangedListener(inputTextWatcher)
                } else {
                    // Losing focus detaches the watcher, so later setText calls during rebinding
                    // are not synced.
                    etValue.removeTextChangedListener(inputTextWatcher)
                }
            }
    }


    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 103//自定义表单多行输入
    }
}
