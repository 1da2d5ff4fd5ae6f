/*
 * Bottom dialog that lets the user confirm or change an email address and resend an invoice to it.
 * show() stores the invoice detail, and onViewCreated prefills the field from its email. On send,
 * the trimmed input is checked with RegexUtil.checkEmail. An invalid address shows a toast and
 * keeps the dialog open. A valid one goes to resendListener together with the dialog.
 */
package cn.welverex.lzm.parking.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.InputClearEditText
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.InvoiceDetail
import cn.welverex.lzm.parking.util.RegexUtil

class ResendInvoiceDialog : MyBottomDialog(), View.OnClickListener {

    var resendListener: ResendInvoiceListener? = null

    private var invoiceDetail: InvoiceDetail? = null

    override fun getLayoutId() = R.layout.dialog_resend_invoice_layout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null detail or a null email both leave the field empty.
        requireView().findViewById<InputClearEditText>(R.id.etEmail).setText(invoiceDetail?.email ?: "")
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSend).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.ivClose -> dismissAllowingStateLoss()
            R.id.tvSend -> {
                val etEmail = requireView().findViewById<InputClearEditText>(R.id.etEmail)
                val email = etEmail.text.toString().trim()
                if (!RegexUtil.checkEmail(email)) {
                    toast(requireContext(), R.string.input_email_error)
                    return
                }
                // The dialog does not dismiss itself here. The listener gets the dialog and
                // decides when to close it. With no listener set, a valid address does nothing.
                resendListener?.onResend(email, this)
            }
            else -> {}
        }
    }

    /**
     * Stored before super.show so that onViewCreated can prefill the email.
     */
    fun show(manager: FragmentManager, tag: String?, invoiceDetail: InvoiceDetail) {
        this.invoiceDetail = invoiceDetail
        super.show(manager, tag)
    }
}
