/*
 * Shows a paged list of invoice records with a custom top bar. The overridden properties hand the
 * base list activity its endpoint, its extra query parameter, its Gson target type and its views.
 * `initLayout` inflates the layout, builds the top bar, creates the adapter over the inherited
 * `dataList` and starts the first load. Each loaded page passes through `covertData` into a shared
 * `DateItemDecoration`, and `doRefresh` calls `refresh()` on that same decoration. The load
 * callbacks toggle the progress bar and the empty view.
 */
package cn.welverex.lzm.parking.ui.invoice

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.adapter.DateItemDecoration
import cn.welverex.lzm.parking.adapter.InvoiceRecordAdapter
import cn.welverex.lzm.parking.bean.InvoiceRecordListItemEntity
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.activity_invoice_record_list.*
import java.lang.reflect.Type

/**
 * This path must match the string used in `lunch`, or navigation will not find this screen.
 */
@Route(path = "/parking/InvoiceRecordListActivity")
class InvoiceRecordListActivity : BaseListActivity<InvoiceRecordListItemEntity>() {
    /**
     * The decoration is created lazily on first use (the `addItemDecoration` call). The same
     * instance is then shared by `doRefresh` and `covertData`, so the decoration that draws the
     * list is the one that receives the data.
     */
    private val decoration by lazy { DateItemDecoration(this) }
    override lateinit var listVm: ListVm
    /**
     * This class never assigns `dataList`. It must be set before `initLayout` builds the adapter,
     * or Kotlin throws `UninitializedPropertyAccessException`.
     */
    override lateinit var dataList: ArrayList<InvoiceRecordListItemEntity>
    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
    /**
     * The getter builds a new `LinearLayoutManager` on every read rather than returning a stored
     * one.
     */
    override val layoutManager: RecyclerView.LayoutManager
        get() = LinearLayoutManager(this)
    /**
     * The getter calls `findViewById` on each read, so it only returns the view after
     * `setContentView` has run.
     */
    override val recyclerView: RecyclerView
        get() = findViewById(R.id.rcv)
    override val refreshLayout: SmartRefreshLayout
        get() = findViewById(R.id.smartRefreshLayout)
    override val owner: LifecycleOwner
        get() = this
    override val url: String
        get() = "business/einvoice/v1/invoices"
    override val extraParams: Map<String, String>?
        get() = mapOf(Pair("businessType", "12"))
    /**
     * The anonymous `TypeToken` subclass keeps the full generic type
     * `ListResponse<InvoiceRecordListItemEntity>`, so Gson can build typed items despite erasure.
     */
    override val dataType: Type
        get() = object : com.google.gson.reflect.TypeToken<ListResponse<InvoiceRecordListItemEntity>>() {}.type

    companion object {
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/parking/InvoiceRecordListActivity")
        }
    }

    override fun initLayout() {
        setContentView(R.layout.activity_invoice_record_list)
        // Using `ViewModelProviders.of(this)` scopes `ListVm` to this activity, so the same
        // instance is returned after a configuration change.
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)
        val topBarLayout = findViewById<QMUITopBarLayout>(R.id.topBar)

        // Title bar: bold centered title, back button on the left, hidden text button on the right
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.records_of_make_out_an_invoice)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width, single line, ellipsized at the end. This
        // keeps a long title from running under the side buttons.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBarLayout.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        // The back button is 40dp square with 10dp padding, leaving a 20dp icon area scaled by
        // `FIT_XY`.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        topBarLayout.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topBarLayout.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If resolving the color or making the status bar translucent throws, the error is only
        // printed. Setup continues with light mode and the rest of the layout.
        try {
            topBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, topBarLayout)

        rcv.addItemDecoration(decoration)
        // The adapter is built over the same `dataList` that `loadSuccess` and `loadFailed` read,
        // so it shows what the base class puts in that list.
        listAdapter = InvoiceRecordAdapter(dataList)
        // The progress bar is shown before the first `loadData(true)`. It is hidden again in
        // `loadSuccess` or `loadFailed`.
        progressBar.show()
        loadData(true)
    }

    override fun doRefresh() {
        decoration.refresh()
    }

    /**
     * Every loaded page is passed to the decoration before being returned unchanged. The returned
     * list is identical to the input, so any change here alters what the base class receives.
     */
    override fun covertData(list: List<InvoiceRecordListItemEntity>): List<InvoiceRecordListItemEntity> {
        decoration.addDataList(list)
        return list
    }

    override fun loadSuccess() {
        progressBar.hide()
        // The empty view appears only when `dataList` holds no items. Zero records gives VISIBLE,
        // and three records gives GONE.
        viewEmpty.visibility = if (dataList.size > 0) View.GONE else View.VISIBLE
    }

    override fun loadFailed(msg: String?) {
        progressBar.hide()
        // On failure the same size check applies. Records already loaded stay on screen, and the
        // empty view appears only if nothing has loaded yet.
        viewEmpty.visibility = if (dataList.size > 0) View.GONE else View.VISIBLE
    }

    override fun loading() {
        progressBar.show()
    }
}
