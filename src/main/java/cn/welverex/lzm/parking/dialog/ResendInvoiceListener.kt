/*
 * Receives the trimmed, validated email together with the dialog that sent it.
 */
package cn.welverex.lzm.parking.dialog

interface ResendInvoiceListener {

    fun onResend(email: String, dialog: ResendInvoiceDialog)

}
