/*
 * Shows the user's parking payment history as a refreshable list, with a custom top bar holding a
 * back button, a title and an invoicing link. initLayout builds the bar, creates the adapter over
 * dataList, puts the StatusLayout in its loading state and only then calls loadData(true).
 * BaseListActivity reads the url, dataType, recyclerView, refreshLayout and extraParams members
 * and calls back loading, loadSuccess and loadFailed. Those callbacks switch the StatusLayout
 * between loading, content, empty and error views. Tapping a row opens the payment detail screen
 * for that record.
 */
package cn.welverex.lzm.parking.ui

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
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.adapter.PayDetailHisAdapter
import cn.welverex.lzm.parking.bean.ParkingPayHistory

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 缴费历史
 */
@Route(path = "/parking/PayDetailHistoryActivity")
class PayDetailHistoryActivity : BaseListActivity<ParkingPayHistory>(), PayDetailHisAdapter.OnItemClickListener {
    /**
     * Resolved through the router on first use and then cached; if the route result is not a
     * HostHelper it stays null, and the invoicing link is left visible.
     */
    private val featureConfigService: FeatureConfigService? by lazy {
        (ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as? HostHelper)
            ?.featureConfigService()
    }

    override lateinit var dataList: ArrayList<ParkingPayHistory>
    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
    override lateinit var listVm: ListVm
    override fun initLayout() {
        setContentView(R.layout.activity_pay_his)
        // ViewModelProviders keeps this ListVm across configuration changes, so a rotated activity
        // gets the same instance back.
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        val context: Context = this

        // Centered bold title, at most half the screen wide
        val titleView = TextView(context)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_pay_history)
        titleView.visibility = View.VISIBLE
        // For example, on a screen 1080 px wide the title is capped at 540 px, and longer text is
        // cut with an ellipsis on one line.
        titleView.maxWidth = getScreenWidth(context) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(context)
        // A 40 dp square with 10 dp padding on each side leaves a 20 dp area for the arrow image.
        val backParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(context, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightTextView = QMUIAlphaTextView(context)
        rightTextView.setTextColor(ContextCompat.getColor(context, cn.welverex.lzm.common.R.color.c1))
        rightTextView.text = getString(R.string.invoicing)
        rightTextView.visibility = View.VISIBLE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { jumpToInvoice() }
        topBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If the colour lookup or the translucent call throws, the error is only logged, and the
        // light status bar mode below is still applied.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        val topBarComponent = QMUITopBarWrapper(backButton, titleView, rightTextView, topBar)
        // INVISIBLE rather than GONE, so the hidden link still takes up its space in the bar.
        featureConfigService?.run {
            if (!showParkingInvoice()) {
                topBarComponent.rightTextView.visibility = View.INVISIBLE
            }
        }

        // Passing this as the listener routes row taps to onClick below.
        listAdapter = PayDetailHisAdapter(dataList, this)

        findViewById<RecyclerView>(R.id.rvPayHistory).setHasFixedSize(true)
        // The StatusLayout shows one of four child views at a time; it starts in loading so the
        // empty view does not flash before the first response.
        findViewById<StatusLayout>(R.id.slHistory)
            .setContentViewResId(R.id.rvPayHistory)
            .setEmptyViewResId(R.id.rlNoData)
            .setLoadingViewResId(R.id.rlLoading)
            .setErrorViewResId(R.id.rlLoadFailure)
            .initWithState(StatusLayout.STATE_LOADING)
        // Runs after the adapter and StatusLayout are set up, because the load callbacks use both.
        loadData(true)
    }

    private fun jumpToInvoice() {
        ARouterUtil.navigation(this, "/parking/InvoiceListActivity")
    }

    override val url: String get() = "business/v1/park/carOrders"

    /**
     * Each read builds a new LinearLayoutManager.
     */
    override val layoutManager: RecyclerView.LayoutManager get() = LinearLayoutManager(this)

    override val recyclerView: RecyclerView get() = findViewById(R.id.rvPayHistory)

    override val refreshLayout: SmartRefreshLayout get() = findViewById(R.id.srlHistory)

    override val owner: LifecycleOwner get() = this

    /**
     * The anonymous TypeToken subclass keeps the full generic type ListResponse<ParkingPayHistory>
     * for Gson, which type erasure would otherwise lose.
     */
    override val dataType: Type get() = object : TypeToken<ListResponse<ParkingPayHistory>>() {}.type

    override fun loadSuccess() {
        // A successful load that leaves no rows shows the empty view instead of a blank list.
        findViewById<StatusLayout>(R.id.slHistory).state = if (dataList.isEmpty()) StatusLayout.STATE_EMPTY else StatusLayout.STATE_CONTENT
    }

    override fun loadFailed(msg: String?) {
        // If a load fails while rows are already shown, they stay visible; the error view appears
        // only when there is nothing to show.
        if (dataList.isEmpty()) {
            findViewById<StatusLayout>(R.id.slHistory).state = StatusLayout.STATE_ERROR
        }
    }

    override fun loading() {
        // A reload over existing rows keeps them on screen instead of switching to the loading
        // view.
        if (dataList.isEmpty()) {
            findViewById<StatusLayout>(R.id.slHistory).state = StatusLayout.STATE_LOADING
        }
    }

    override val extraParams: MutableMap<String, String>? get() = null

    /**
     * The position is not used; the tapped record is passed whole under the key "history".
     */
    override fun onClick(position: Int, history: ParkingPayHistory) {
        ARouterUtil
            .getARouter()
            .build("/parking/PayDetailActivity")
            .withSerializable("history", history)
            .navigation(this)
    }
}
