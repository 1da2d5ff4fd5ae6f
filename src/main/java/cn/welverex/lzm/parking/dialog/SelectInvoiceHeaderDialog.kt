/*
 * Bottom-sheet dialog that lists invoice headers, lets the user pick one by tapping it or delete
 * one by swiping left, and switches between loading, empty and list states. The caller hands over
 * the list and an InvoiceHeaderListener through show before the fragment is displayed.
 * onViewCreated builds the adapter only if that list is non-null, and onStart drops back to the
 * loading state on every start. Picks, deletes and adds are only reported to the listener, and
 * what is shown changes only when removeItemAt or refreshHeaders is called.
 */
package cn.welverex.lzm.parking.dialog

import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.adapter.InvoiceHeaderAdapter
import cn.welverex.lzm.parking.bean.InvoiceHeader

import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction

import kotlinx.android.synthetic.main.dialog_select_invoice_header_layout.*

/**
 * 选择发票抬头
 */
class SelectInvoiceHeaderDialog : MyBottomDialog(), View.OnClickListener {
    // Holds the same list object passed to show or refreshHeaders, so removeItemAt also shrinks
    // the caller's list.
    private var headers: MutableList<InvoiceHeader>? = null
    // Stays null if headers was null when the view was created; refreshHeaders and removeItemAt
    // then only change visibility.
    private var adapter: InvoiceHeaderAdapter? = null
    private var invoiceListener: InvoiceHeaderListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_select_invoice_header_layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        headers?.let {
            // A tap reports the header and its position, then closes the dialog;
            // dismissAllowingStateLoss avoids the state-loss exception if the host has already
            // saved its state.
            adapter = InvoiceHeaderAdapter(requireContext(), it) { position, invoiceHeader ->
                this.invoiceListener?.onSelect(invoiceHeader, position, this)
                dismissAllowingStateLoss()
            }
            rcvHeaderList.layoutManager = LinearLayoutManager(context)
            rcvHeaderList.adapter = adapter
        }

        // A left swipe and a tap on the revealed action both report onDelete with the row's
        // current adapter position; neither touches headers, so the row stays until removeItemAt
        // is called.
        val simpleListener = object : QMUIRVItemSwipeAction.Callback() {
            override fun getSwipeDirection(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return QMUIRVItemSwipeAction.SWIPE_LEFT
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                headers?.let {
                    this@SelectInvoiceHeaderDialog.invoiceListener?.onDelete(it[viewHolder.adapterPosition], viewHolder.adapterPosition, this@SelectInvoiceHeaderDialog)
                }
            }

            override fun onClickAction(swipeAction: QMUIRVItemSwipeAction, selected: RecyclerView.ViewHolder, action: QMUISwipeAction) {
                super.onClickAction(swipeAction, selected, action)
                headers?.let {
                    this@SelectInvoiceHeaderDialog.invoiceListener?.onDelete(it[selected.adapterPosition], selected.adapterPosition, this@SelectInvoiceHeaderDialog)
                }
            }
        }
        val swipeAction = QMUIRVItemSwipeAction(true, simpleListener)
        // This hides the progress bar, but onStart runs after onViewCreated and shows it again
        // through showLoad.
        progressBar.visibility = View.GONE
        swipeAction.attachToRecyclerView(rcvHeaderList)
        ivClose.setOnClickListener(this)
        tvAddInvoiceHeader.setOnClickListener(this)
    }

    // Every start, including a return from the background, resets to the loading state until
    // refreshHeaders or removeItemAt updates the views.
    override fun onStart() {
        super.onStart()
        showLoad()
    }

    // A null list counts as empty; the progress bar and the add button are left as they are.
    private fun showHeaders() {
        if ((headers?.size ?: 0) > 0) {
            rcvHeaderList.visibility = View.VISIBLE
            layoutEmpty.visibility = View.GONE
        } else {
            rcvHeaderList.visibility = View.GONE
            layoutEmpty.visibility = View.VISIBLE
        }
    }

    // position must be in 0 until size or removeAt throws; the whole adapter is redrawn rather
    // than a single row.
    fun removeItemAt(position: Int) {
        headers?.removeAt(position)
        adapter?.notifyDataSetChanged()
        showHeaders()
    }

    private fun showLoad() {
        rcvHeaderList.visibility = View.GONE
        layoutEmpty.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the button's space in the layout while loading.
        tvAddInvoiceHeader.visibility = View.INVISIBLE
    }

    // It touches views, so it must run after the view exists. When the list is empty the adapter
    // is not refreshed, so it keeps its old rows, but they stay hidden behind the empty layout.
    // The add button is shown in both branches.
    fun refreshHeaders(headers: MutableList<InvoiceHeader>) {
        this.headers = headers
        if (headers.isEmpty()) {
            tvAddInvoiceHeader.visibility = View.VISIBLE
            rcvHeaderList.visibility = View.GONE
            layoutEmpty.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
        } else {
            adapter?.refreshData(headers)
            tvAddInvoiceHeader.visibility = View.VISIBLE
            rcvHeaderList.visibility = View.VISIBLE
            layoutEmpty.visibility = View.GONE
            progressBar.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivClose -> dismissAllowingStateLoss()
            R.id.tvAddInvoiceHeader -> this.invoiceListener?.addInvoiceHeader()
        }
    }

    // The list and the listener must be stored before super.show, because onViewCreated reads
    // them.
    fun show(manager: FragmentManager, tag: String?, headers: MutableList<InvoiceHeader>, invoiceListener: InvoiceHeaderListener) {
        this.headers = headers
        this.invoiceListener = invoiceListener
        super.show(manager, tag)
    }
}
