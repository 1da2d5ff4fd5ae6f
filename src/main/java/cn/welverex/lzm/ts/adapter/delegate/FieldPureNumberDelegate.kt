/*
 * Binds a numeric input form item whose fieldElementCode is 107. Its limits come from fieldValue,
 * which Gson parses into a NumberValueEntity holding minValue, maxValue and numberType. An
 * InputFilter rejects bad keystrokes as they arrive. A TextWatcher, attached only while the field
 * has focus, clamps values above maxValue, and the focus-change listener clamps values below
 * minValue when focus leaves. Both the watcher and the focus listener end in setValue, which keeps
 * the item's value and notEmpty in step with the text, and the watcher is kept in the view's tag
 * so the next bind of the reused view can detach it.
 */
package cn.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.welverex.lzm.common.util.isNumeric
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.connector.form.NumberValueEntity
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.adapter.setFormTitle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.math.BigDecimal

/**
 * 纯数字
 */
class FieldPureNumberDelegate(val context: Context, private val color: Int) :
    ItemViewDelegate<FormTemplateEntity> {
    /**
     * Created on first use and shared by every bind of this delegate.
     */
    private val gson: Gson by lazy { Gson() }

    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_item_field_pure_number
    }

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        setFormTitle(tvTitle, t)
        val etValue = holder.getView<EditText>(R.id.etValue)
        val llContent = holder.getView<LinearLayout>(R.id.llContent)
        llContent.setBackgroundColor(color)
        etValue.setBackgroundColor(color)
        (etValue.getTag(R.id.etValue) as? TextWatcher)?.let { etValue.removeTextChangedListener(it) }
        if (!t.value.isNullOrEmpty()) {
            etValue.setText(t.value)
            etValue.setSelection(etValue.text.length)
        } else {
            etValue.setText("")
        }

        val numberValueEntity: NumberValueEntity =
            gson.fromJson(t.fieldValue, object : TypeToken<NumberValueEntity>() {}.type)
        etValue.hint = if (t.fieldTip.isNullOrEmpty()) {
            "范围${numberValueEntity.minValue}-${numberValueEntity.maxValue}"
        } else t.fieldTip

        // Only the keyboard depends on this choice; the filter below decides which characters are
        // kept.
        if (numberValueEntity.numberType == 1) {
            etValue.inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            etValue.inputType = InputType.TYPE_CLASS_PHONE
        }
        /**
         * 如果直接在此监听文本改变，会在删除时存在已到最小值，不能删除的问题，用户无法自行修改，所以在焦点变更时动处理。此处仅检查[maxValue]
         */
        val textWatcher = object : TextWatcher {
            // The hasFocus check means text set while the field is unfocused is never clamped
            // here. The watcher removes itself before its own setText so the clamping edit does
            // not re-enter this method, then re-adds itself at the end. Example: with maxValue
            // 100, typed text 150 becomes 100 for numberType 1, or 100.0 otherwise, because
            // Float.toString is used.
            override fun afterTextChanged(s: Editable) {
                val hasFocus = etValue.hasFocus()
                if (hasFocus) {
                    etValue.removeTextChangedListener(this)
                    try {
                        val content = etValue.text.toString().trim()
                        if (content.isNotEmpty()) {
                            if (BigDecimal(content)
                                    .compareTo(BigDecimal(numberValueEntity.maxValue.toString())) > 0
                            ) {
                                etValue.setText(
                                    if (numberValueEntity.numberType == 1) numberValueEntity.maxValue.toInt()
                                        .toString() else numberValueEntity.maxValue.toFloat()
                                        .toString()
                                )
                            }
                            setValue(t, etValue.text.toString())
                            etValue.setSelection(etValue.text.length)
                        } else {
                            setValue(t, null)
                        }
                    } catch (e: Exception) {
                        // Text that BigDecimal cannot parse, such as a lone minus sign, is stored
                        // exactly as typed.
                        setValue(t, etValue.text.toString())
                    }
                    etValue.addTextChangedListener(this)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        }
        // Every insertion passes through this filter, whether it is typed or set by setText.
        // Returning source keeps the inserted text, and returning an empty string drops it.
        etValue.filters = arrayOf(
            object : InputFilter {
                override fun filter(
                    source: CharSequence?,
                    start: Int,
                    end: Int,
                    dest: Spanned?,
                    dstart: Int,
                    dend: Int
                ): CharSequence {
                    // Input longer than one character, including the clamped values written by
                    // setText, is accepted only if the resulting text is empty or a number.
                    if ((source?.length ?: 0) > 1) {
                        // Example: with dest 12 and 345 pasted at the end, the result is 12345,
                        // which parses, so the paste is kept. Pasting ab instead gives 12ab, which
                        // fails to parse, so the paste is dropped.
                        val resultContent = StringBuilder(dest ?: "").replace(dstart, dend, source.toString()).toString()
                        return if (source != null && (resultContent.isEmpty() || runCatching { BigDecimal(resultContent) }.isSuccess)) source else ""
                    }
                    // The checks use the current text without the replaced range, and insert source
                    // at the cursor position.
                    val originContent = StringBuilder(dest ?: "").delete(dstart, dend).toString()
                    val sourceStr = source.toString()
                    // Example with dest 12.3 and the cursor at the end: typing 4 gives 12.34 and
                    // is kept. Typing 5 after that would give 12.345, which has three decimals, so
                    // it is dropped.
                    val valueAddSource=StringBuilder(originContent).insert(dstart, sourceStr).toString()
                    // Single characters are sorted by kind. A minus is kept only in a field that
                    // is empty apart from the replaced range, and only when minValue is below 0. A
                    // point is checked for position and count. Anything else must pass isNumeric
                    // and leave at most two decimals.
                    when(sourceStr){
                        "-"->{
                            // 允许输入负号
                            return if (originContent.isEmpty() && numberValueEntity.minValue.toFloat()<0){
                                "-"
                            }else {
                                // 其它情况屏蔽负号
                                ""
                            }
                        }
                        "."->{
                            if (originContent.isEmpty()){
                                //第一位是小数点时，屏蔽掉
                                return ""
                            }

                            // originContent excludes the replaced range, so replacing a selection
                            // that contains the existing point lets a new point in.
                            if (originContent.contains(".")){
                                return ""
                            }

                            // 放行所有字符
                            return if (source != null) source else ""
                        }
                        else ->{
                            // 其它
                            if (!source.toString().isNumeric()){
                                // 非数字
                                return ""
                            }
                            if (valueAddSource.contains(".")) {
                                val count =valueAddSource.substring(valueAddSource.lastIndexOf(".")+1)
                                if (count.length>2){
                                    //保留位数不大于2
                                    return ""
                                }
                            }
                        }
                    }
                    // 放行所有字符
                    return if (source != null) source else ""
                }
            }
        )

        // Gaining focus attaches the watcher. Losing focus detaches it, then raises below-minimum
        // text to minValue and stores the result. Example: with minValue 5, text 3 becomes 5 for
        // numberType 1, or 5.0 otherwise. An emptied field stores null.
        etValue.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                etValue.addTextChangedListener(textWatcher)
            } else {
                etValue.removeTextChangedListener(textWatcher)
                try {
                    val content = etValue.text.toString().trim()
                    if (content.isNotEmpty() ) {
                        if (BigDecimal(content)
                                .compareTo(BigDecimal(numberValueEntity.minValue.toString())) < 0
                        ) {
                            etValue.setText(
                                if (numberValueEntity.numberType == 1) numberValueEntity.minValue.toInt()
                                    .toString() else numberValueEntity.minValue.toFloat()
                                    .toString()
                            )
                        }

                        setValue(t, etValue.text.toString())
                        etValue.setSelection(etValue.text.length)
                    } else {
                        setValue(t, null)
                    }
                } catch (e: Exception) {
                    setValue(t, etValue.text.toString())
                }
            }

        }
        // Stored here so the removal at the start of the next bind on this view finds this
        // watcher.
        etValue.setTag(R.id.etValue, textWatcher)
        // The focus listener reacts only to focus changes, so a view that is already focused when
        // bound needs the watcher attached here.
        if (etValue.hasFocus()) etValue.addTextChangedListener(textWatcher)

    }

    /**
     * notEmpty is true only for a non-null, non-empty string, so the null stored for an emptied
     * field makes it false.
     */
    private fun setValue(item: FormTemplateEntity, valueStr: String?) {
        item.value = valueStr
        item.notEmpty = item.value?.isNotEmpty() ?: false
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 107
    }
}
