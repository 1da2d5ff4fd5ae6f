/*
 * Bottom dialog that shows the invoice header before submission and asks for confirmation.
 * show(manager, tag, entity) stores the entity, and onStart then copies its header name, tax ID
 * and email into the views. The submit button calls mDialogSubmitListener and then dismisses,
 * while the close icon only dismisses.
 */
package cn.welverex.lzm.parking.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.InvoiceSubmitEntity

class InvoiceTipsDialog : MyBottomDialog() {

    var mDialogSubmitListener: DialogSubmitListener? = null

    /**
     * Set only through show(). While it is null, onStart leaves the views as laid out.
     */
    private var entity: InvoiceSubmitEntity? = null

    override fun getLayoutId() = R.layout.dialog_invoice_tips_layout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismissAllowingStateLoss() }

        // The listener is called before the dismiss. With no listener set, submit just closes the
        // dialog.
        requireView().findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            mDialogSubmitListener?.onSubmitListener()
            dismissAllowingStateLoss()
        }
    }

    /**
     * Filling the views here instead of in onViewCreated means they are refreshed each time the
     * dialog starts.
     */
    override fun onStart() {
        super.onStart()
        entity?.let {
            val tvHeadNameValue = requireView().findViewById<TextView>(R.id.tvHeadNameValue)
            tvHeadNameValue.text = it.invoiceHeader
            // A headerType of 1 shows the tax ID group and the company tip. Any other value, for
            // example 2, hides the group and shows the personal tip.
            if (it.headerType == 1){
                val group = requireView().findViewById<Group>(R.id.group)
                group.visibility = View.VISIBLE
                val tvTaxIDValue = requireView().findViewById<TextView>(R.id.tvTaxIDValue)
                tvTaxIDValue.text = it.taxId
                requireView().findViewById<TextView>(R.id.tvTips).setText(R.string.company_invoice_tips)
            }else{
                val group = requireView().findViewById<Group>(R.id.group)
                group.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvTips).setText(R.string.person_invoice_tips)
            }

            val tvEmailValue = requireView().findViewById<TextView>(R.id.tvEmailValue)
            tvEmailValue.text = it.email

        }
    }

    interface DialogSubmitListener {
        fun onSubmitListener()
    }

    /**
     * The entity is assigned before super.show so that it is already in place when onStart reads
     * it.
     */
    fun show(manager: FragmentManager, tag: String?, entity: InvoiceSubmitEntity) {
        this.entity = entity
        super.show(manager, tag)
    }
}
