/*
 * Shows a dialog that lists the payment methods configured for one business key and reports the
 * user's choice through a listener. onCreate runs init, which loads the list from the asset
 * config, inflates the layout and binds a ListView adapter to that list. A tapped row dismisses
 * the dialog and passes that method's id to the listener. The close button passes Int.MIN_VALUE
 * and cancels, so the listener needs to be set before the user can act.
 */
package cn.welverex.lzm.common.pay

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.data.bean.PaymentMethod
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager

import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

class PayDialog(context: Context, private val biz: String) :
    Dialog(context, R.style.PublicCommonDialogStyle),
    AdapterView.OnItemClickListener {

    companion object {
        const val WEB = "web"
        const val PARKING = "parking"
        const val MEETING_ROOM = "meetingRoom"
        const val EC = "ec"
    }

    private var ivClose: ImageView? = null// 关闭按钮

    private var paymentMethodList: List<PaymentMethod> = mutableListOf()
    private var itemSelectedListener: OnItemSelectedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        try {
            // If loading fails, a toast appears and the list stays empty, but the dialog still
            // shows with no rows.
            paymentMethodList = getPaymentMethods(context, biz)
        } catch (e: Exception) {
            e.printStackTrace()
            TipManager.showToast(context, context.getString(R.string.get_payment_info_error))
        }
        setContentView(LayoutInflater.from(context).inflate(R.layout.view_dialog_pay, null).apply {
            ivClose = findViewById(R.id.ivClose)
            ivClose?.setOnClickListener {
                // Int.MIN_VALUE marks a cancel rather than a method id; payWithDialog checks for
                // this exact value.
                itemSelectedListener?.onItemSelected(Int.MIN_VALUE)
                cancel()
            }
        })
        window!!.let {
            it.attributes = it.attributes
        }
        findViewById<ListView>(R.id.lvPaymentMethods).adapter =
            object : CommonAdapter<PaymentMethod>(context, R.layout.item_payment_method, paymentMethodList) {
                override fun convert(holder: ViewHolder, t: PaymentMethod?, position: Int) {
                    // Reads the row from paymentMethodList by position instead of using t; this
                    // works because the same list is given to the adapter.
                    val paymentMethod = paymentMethodList[position]
                    // Looks up the icon by resource name in the mipmap resources of that package.
                    // A result of -1 skips setting the image. A null iconIdName throws here.
                    ResUtil.getResId("cn.welverex.lzm.connector", "mipmap", paymentMethod.iconIdName!!)
                        .takeIf { it != -1 }
                        ?.let { holder.setImageResource(R.id.iv_icon, it) }
                    holder.setText(R.id.tv_name, paymentMethod.name)
                }
            }
        findViewById<ListView>(R.id.lvPaymentMethods)?.onItemClickListener = this
    }

    fun setItemSelectedListener(itemSelectedListener: OnItemSelectedListener?) {
        this.itemSelectedListener = itemSelectedListener
    }

    /**
     * 带一个dismiss()回调的ListView点击事件
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // Dismisses first, then reports the id of the tapped method, which payWithDialog matches
        // against PayType.payCode.
        dismiss()
        itemSelectedListener?.onItemSelected(paymentMethodList[position].id)
    }

    interface OnItemSelectedListener {
        fun onItemSelected(item: Int)
    }
}
