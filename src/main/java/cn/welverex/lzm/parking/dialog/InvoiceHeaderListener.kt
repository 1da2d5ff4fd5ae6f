/*
 * Callback contract for the header-picking dialog. Delete and select receive the header, its list
 * position and the dialog itself.
 */
package cn.welverex.lzm.parking.dialog

import cn.welverex.lzm.parking.bean.InvoiceHeader

interface InvoiceHeaderListener {

    fun addInvoiceHeader()

    fun onDelete(item: InvoiceHeader, pos: Int, dialog: SelectInvoiceHeaderDialog)

    fun onSelect(item: InvoiceHeader, pos: Int, dialog: SelectInvoiceHeaderDialog)

}
