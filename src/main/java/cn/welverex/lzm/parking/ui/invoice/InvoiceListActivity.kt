/*
 * Shows the parking orders that can be invoiced as a selectable list and sends the selected ones
 * to the invoicing screen. Selection lives in each item's isSelect flag in dataList.
 * isAllSelected, the adapter's order count and total, and the summary text are kept in step by
 * three paths: the select-all click, the adapter listener and resetOrder. listAdapter is assigned
 * only in initLayout, so those paths depend on it having run. Each loaded page also goes through
 * covertData into a DateItemDecoration, which doRefresh clears.
 */
package cn.welverex.lzm.parking.ui.invoice

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.BaseListActivity
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.adapter.DateItemDecoration
import cn.welverex.lzm.parking.adapter.InvoiceAdapter
import cn.welverex.lzm.parking.bean.InvoiceSimpleEntity
import cn.welverex.lzm.parking.bean.ParkOrderSubmitEntity

import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.android.synthetic.main.activity_invoice_list.*

import java.lang.reflect.Type
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/parking/InvoiceListActivity")
class InvoiceListActivity : BaseListActivity<InvoiceSimpleEntity>() {

    /**
     * Created on first use. refresh clears it and covertData adds each page to it, so it tracks
     * the same items as dataList.
     */
    private val decoration by lazy { DateItemDecoration(this) }

    /**
     * 全部选中
     */
    private var isAllSelected: Boolean = false

    override fun initLayout() {
        setContentView(R.layout.activity_invoice_list)
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)

        /*标题栏配置*/
        val context: Context = this
        val titleView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.according_to_the_order_of_make_out_an_invoice)
            visibility = View.VISIBLE
            // Caps the title at half the screen width, and the title is cut to one line with an
            // ellipsis at the end.
            maxWidth = getScreenWidth(context) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        topBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(context).apply {
            // The button is a 40dp square. With 10dp padding on every side, the icon is drawn in
            // the inner 20dp.
            val params = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            layoutParams = params
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            setOnClickListener { finish() }
            val padding = dp2px(context, 10)
            setPadding(padding, padding, padding, padding)
        }
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, cn.welverex.lzm.common.R.color.c1))
            text = getString(R.string.records_of_make_out_an_invoice)
            visibility = View.VISIBLE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        }
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener {
            InvoiceRecordListActivity.lunch(this)
        }
        topBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If colouring the bar or making the status bar translucent throws, the error is printed
        // and setup continues.
        try {
            topBar.run {
                setBackgroundColor(ContextCompat.getColor(this@InvoiceListActivity, R.color.c9))
                QMUIStatusBarHelper.translucent(this@InvoiceListActivity, ContextCompat.getColor(this@InvoiceListActivity, R.color.c9))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, topBar)

        // The adapter reports selection changes made on single items. The activity copies the
        // all-selected state to the button and rewrites the summary from the adapter's count and
        // total.
        listAdapter = InvoiceAdapter(this, dataList, object : InvoiceAdapter.OnAllSelectListener {
            override fun onAllSelectListener(allSelected: Boolean, orderNum: Int, totalMoney: Int) {
                isAllSelected = allSelected
                setAllSelectBtn()
                setOrderDes(orderNum, totalMoney)
            }

        })

        /*全选*/
        ivAllSelect.setOnClickListener {
            // Toggles every item at once. For two items paying 500 and 300, turning it on gives 2
            // orders and a total of 800. Turning it off gives 0 and 0.
            isAllSelected = !isAllSelected
            var orderNum = if (isAllSelected) dataList.size else 0
            var totalMoney = 0
            dataList.forEachIndexed { _, bean ->
                bean.isSelect = isAllSelected
                if (isAllSelected) {
                    totalMoney += bean.payAmount
                }
            }
            setAllSelectBtn()

            listAdapter.run {
                // The cast holds because initLayout always assigns an InvoiceAdapter. The adapter
                // receives the same count and total that the summary shows.
                this as InvoiceAdapter
                setOrderNum(orderNum)
                setTotalMoney(totalMoney)
                setOrderDes(orderNum, totalMoney)
                notifyDataSetChanged()
            }
        }

        /*生成发票*/
        tvSubmit.setOnClickListener {
            // Only items flagged isSelect are sent. With three items of which the first and third
            // are selected, two ParkOrderSubmitEntity values are built from their type and
            // orderId, and the total is the sum of those two payAmounts.
            var totalMoney = 0
            val submitList = arrayListOf<ParkOrderSubmitEntity>()
            dataList.forEachIndexed { _, bean ->
                if (bean.isSelect) {
                    totalMoney += bean.payAmount
                    submitList.add(ParkOrderSubmitEntity(bean.type, bean.orderId))
                }
            }
            jumpInvoicing(totalMoney, submitList)
        }

        rcv.addItemDecoration(decoration)

        progressBar.show()
    }

    override fun onResume() {
        super.onResume()
        // Calls loadData(true) on every resume, including on return from the invoicing or records
        // screens.
        loadData(true)
    }

    /**
     * This parameter shadows the dataList property and holds only the selected orders.
     */
    private fun jumpInvoicing(totalMoney: Int, dataList: ArrayList<ParkOrderSubmitEntity>) {
        ARouterUtil.getARouter().build("/parking/InvoicingActivity").run {
            withParcelableArrayList("park_order_submit_entity", dataList)
            withInt("total_money", totalMoney)
            navigation(this@InvoiceListActivity)
        }
    }

    private fun setAllSelectBtn() {
        ivAllSelect.isSelected = isAllSelected
    }

    private fun setOrderDes(orderNum: Int, totalMoney: Int) {
        // The total is passed through toYuan before it is formatted.
        tvOrderDes.text = String.format("%d个订单 共%s元", orderNum, totalMoney.toYuan())
        // Submitting is allowed only while at least one order is counted.
        tvSubmit.isEnabled = orderNum > 0
    }

    /**
     * Clears the decoration's items and zeroes the selection summary, the adapter totals and the
     * select-all state.
     */
    override fun doRefresh() {
        decoration.refresh()
        resetOrder()
    }

    /**
     * A non-empty page clears the select-all state, so the button does not stay selected after
     * more items are shown. An empty page leaves it as it was.
     */
    override fun covertData(list: List<InvoiceSimpleEntity>): List<InvoiceSimpleEntity> {
        decoration.addDataList(list)
        if (list.isNotEmpty()) {
            isAllSelected = false
            setAllSelectBtn()
        }
        return list
    }

    override val owner: LifecycleOwner get() = this

    /**
     * Applies the same zero values as turning select-all off, but it does not touch the items'
     * isSelect flags.
     */
    private fun resetOrder() {
        (listAdapter as InvoiceAdapter).run {
            setOrderNum(0)
            setTotalMoney(0)
            setOrderDes(0, 0)
            isAllSelected = false
            setAllSelectBtn()
        }
    }

    override fun loadSuccess() {
        progressBar.hide()
        // The empty view and the operation bar are mutually exclusive, and dataList size decides
        // which one shows. loadFailed applies the same rule.
        viewEmpty.visibility = if (dataList.size > 0) View.GONE else View.VISIBLE
        containerOperate.visibility = if (dataList.size > 0) View.VISIBLE else View.GONE
    }

    override fun loadFailed(msg: String?) {
        progressBar.hide()
        viewEmpty.visibility = if (dataList.size > 0) View.GONE else View.VISIBLE
        containerOperate.visibility = if (dataList.size > 0) View.VISIBLE else View.GONE
    }

    override fun loading() {
        progressBar.show()
    }

    override val recyclerView: RecyclerView get() = rcv

    override val refreshLayout: SmartRefreshLayout get() = smartRefreshLayout

    override val url: String get() = "business/v1/park/einvoice/orders"

    /**
     * The generic type that list responses are parsed into, built with a Gson TypeToken because of
     * type erasure.
     */
    override val dataType: Type get() =
            object : TypeToken<ListResponse<InvoiceSimpleEntity>>() {}.type

    override val layoutManager: RecyclerView.LayoutManager get() = LinearLayoutManager(this)

    /**
     * Returning null means no extra request parameters.
     */
    override val extraParams: MutableMap<String, String>? get() {
        return null
    }

    /**
     * Reading any of these lateinit properties before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var dataList: ArrayList<InvoiceSimpleEntity>

    override lateinit var listVm: ListVm

    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>

}
