/*
 * Renders a form field with element code 114 as an address row. The row has a region text view
 * filled from a picker and, when the field's JSON config asks for it, a detail text box. One
 * delegate instance serves every such row, so the shared fields t and needDetail are reset from
 * the row's own bound values just before its picker callback or text watcher runs. setValue then
 * folds both parts into the item's value and notEmpty flag.
 */
package cn.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.welverex.lzm.common.util.closeInput
import cn.welverex.lzm.connector.address.utils.AddressUtil
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.connector.util.OptionsPickerViewUtils
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.adapter.setFormTitle

import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import androidx.fragment.app.FragmentActivity

import org.json.JSONException
import org.json.JSONObject

class FieldFamilyAddressDelegate(context: Context, private val color: Int) :
    ItemViewDelegate<FormTemplateEntity> {
    /**
     * Whether the current row also requires detail text. It is read on each bind and restored from
     * a captured copy before the listeners run.
     */
    private var needDetail = false
    /**
     * Created on first picker use, then reused for every row.
     */
    internal val optionsUtils: OptionsPickerViewUtils by lazy {
        OptionsPickerViewUtils(context)
    }
    /**
     * The click listener and text watcher exist once per delegate and write into this field; each
     * row sets it to its own item before they run.
     */
    internal var t: FormTemplateEntity? = null

    /**
     * Hides the keyboard when the context is a FragmentActivity, then opens the picker. The chosen
     * selection becomes both the view's text and the item's addressProvince, and setValue
     * recomputes the value.
     */
    private val onClickListener = View.OnClickListener { view ->
        (context as? FragmentActivity)?.let {
            closeInput(it)
        }
        (view as? TextView)?.let {
            optionsUtils.show { addressUtil: AddressUtil, op1: Int, op2: Int, op3: Int ->
                val address = addressUtil.getSelect(op1, op2, op3)
                it.text = address
                t?.run {
                    addressProvince = address
                }
                setValue()
            }
        }
    }

    /**
     * Shared watcher body: copies the detail text into addressDetail, or null when the Editable is
     * null, then recomputes the value.
     */
    private val inputTextChangeListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            t?.apply {
                addressDetail = s?.toString()
            }
            setValue()
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    }


    /**
     * With needDetail, province P and detail D give value "P,D" and notEmpty true. If either part
     * is null or empty, value becomes null and notEmpty false. Without needDetail, value is the
     * province alone. Nothing is written while t is null.
     */
    internal fun setValue() {
        // 需要填写详细地址
        if (needDetail) {
            // 省市区或详细地址未填写
            if (t?.addressProvince.isNullOrEmpty() || t?.addressDetail.isNullOrEmpty()) {
                t?.value = null
                t?.notEmpty = false
            } else {

                t?.value = t?.addressProvince + "," + t?.addressDetail
                t?.notEmpty = true
            }
        } else {
            // 无需填写详细地址
            t?.value = t?.addressProvince
            t?.notEmpty = !t?.addressProvince.isNullOrEmpty()
        }
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_form_field_family_address
    }

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        this.t = t

        // 标题
        val view = holder.getView<TextView>(R.id.tvTitle)
        view.setFormTitle(t)

        (holder.getView<LinearLayout>(R.id.llContent)).setBackgroundColor(color)

        val tvSelect = holder.getView<TextView>(R.id.tvSelect)
        // 获取是否需要填写详细地址
        needDetail = try {
            val fieldValue = JSONObject(t.fieldValue ?: "")
            fieldValue["needDetail"] as Boolean
        } catch (e: JSONException) {
            false
        }
        // Captured so this row's flag is restored in its listeners after a later bind for another
        // row overwrites needDetail.
        val boundNeedDetail = needDetail
        // The picker writes into this row's item, not the last one bound.
        tvSelect.setOnClickListener { v ->
            this.t = t
            needDetail = boundNeedDetail
            onClickListener.onClick(v)
        }
        val etValue = holder.getView<EditText>(R.id.etValue)
        // 分割线
        val dividingLine = holder.getView<View>(R.id.viewLine)
        if (needDetail) {
            dividingLine.visibility = View.VISIBLE
            etValue.visibility = View.VISIBLE
        } else {
            dividingLine.visibility = View.GONE
            etValue.visibility = View.GONE
        }

        // Remove before adding so repeated binds keep exactly one watcher on the field. Like the
        // picker, the watcher writes into this row's item.
        (etValue.tag as? TextWatcher)?.let { etValue.removeTextChangedListener(it) }
        val rowWatcher = object : TextWatcher by inputTextChangeListener {
            override fun afterTextChanged(s: Editable?) {
                this@FieldFamilyAddressDelegate.t = t
                needDetail = boundNeedDetail
                inputTextChangeListener.afterTextChanged(s)
            }
        }
        etValue.tag = rowWatcher
        etValue.addTextChangedListener(rowWatcher)
        tvSelect.text = t.addressProvince
        // The watcher is already attached, so this fires afterTextChanged and recomputes the
        // item's value on every bind. A null detail is stored back as an empty string.
        etValue.setText(t.addressDetail.orEmpty())
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 114
    }

}
