/*
 * Shows a three-wheel address picker whose wheels are filled from AddressUtil's three item lists.
 * The Context is held weakly, so show() does nothing once it has been collected. Each confirmed
 * pick is stored in the three option fields, so the next show() opens on the same entries.
 */
package cn.welverex.lzm.connector.util

import android.content.Context
import androidx.core.content.ContextCompat
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.address.utils.AddressUtil
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import java.lang.ref.WeakReference

class OptionsPickerViewUtils(ctx: Context) {
    private var options1 = 0
    private var options2 = 0
    private var options3 = 0
    /**
     * A weak reference keeps this helper from holding the Context alive.
     */
    private val reference = WeakReference(ctx)
    private val context: Context?
        get() = reference.get()
    /**
     * The address data loads synchronously, on the calling thread, the first time show() reaches
     * setPicker. Later calls reuse it.
     */
    private val addressUtil: AddressUtil by lazy {
        AddressUtil().apply {
            initDataSync(context)
        }
    }

    fun show(result: (addressUtil: AddressUtil, options1: Int, options2: Int, options3: Int) -> Unit) {
        context?.let { ctx ->
            val pvOptions = OptionsPickerBuilder(context, OnOptionsSelectListener { o, o2, o3, v ->
                options1 = o;
                options2 = o2;
                options3 = o3;
                result(addressUtil, o, o2, o3)
            })
                    .setTitleBgColor(ContextCompat.getColor(ctx, R.color.c11))
                    //取消按钮文字颜色
                    .setCancelColor(ContextCompat.getColor(ctx, R.color.c4))
                    //确定按钮文字颜色
                    .setSubmitColor(ContextCompat.getColor(ctx, R.color.c1))
                    //滚轮分割线颜色
                    .setDividerColor(ContextCompat.getColor(ctx, R.color.c8))
                    //滚轮选中的文字颜色
                    .setTextColorCenter(ContextCompat.getColor(ctx, R.color.c4))
                    .setContentTextSize(12)
                    //设置两横线之间的间隔倍数
                    .setLineSpacingMultiplier(2.4f)
                    .setSelectOptions(options1, options2, options3)
                    .build<Any>().apply {

                        setPicker(addressUtil.options1Items, addressUtil.options2Items, addressUtil.options3Items)
                    }
            pvOptions.show()
        }
    }
}
