/*
 * Shows the coupon center: a paged list of coupons fetched from the promotion coupons endpoint and
 * shown in a RecyclerView through GetCouponAdapter. The activity supplies the list plumbing its
 * generic base class asks for: endpoint, response type, view model, list, adapter, layout manager
 * and views. initLayout builds the top bar, creates both view models, wires the status layout and
 * adapter, then starts the first load. loadSuccess and loadFailed switch the status layout between
 * content, empty and error views based on whether dataList holds any items.
 */
package cn.welverex.lzm.ec.ui

import com.alibaba.android.arouter.facade.annotation.Route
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

import cn.welverex.lzm.common.ui.BaseListActivity
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.Coupon
import cn.welverex.lzm.ec.ui.vm.EcIndexVm

import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.android.synthetic.main.ec_activity_get_coupon.*

import java.lang.reflect.Type

import cn.welverex.lzm.common.R as CommonR
import cn.welverex.lzm.common.data.bean.ListResponse

/**
 * The route string must match the path used in lunch, or navigation finds no destination.
 */
@Route(path = "/ec/GetCouponActivity")
class GetCouponActivity : BaseListActivity<Coupon>() {

    override lateinit var listVm: ListVm
    override lateinit var dataList: ArrayList<Coupon>
    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>

    /**
     * Passed to every row so each one can claim its coupon; separate from listVm, which drives the
     * list load.
     */
    private lateinit var ecIndexVm: EcIndexVm

    /**
     * A new LinearLayoutManager is built on each read, so the value should be fetched once and
     * attached once.
     */
    override val layoutManager: RecyclerView.LayoutManager get() {
        return LinearLayoutManager(this)
    }

    /**
     * Looked up on each read, so it is only usable after setContentView in initLayout has run.
     */
    override val recyclerView: RecyclerView get() {
        return findViewById(R.id.recyclerView)
    }

    override val refreshLayout: SmartRefreshLayout get() {
        return findViewById(R.id.smartRefreshLayout)
    }

    override val owner: LifecycleOwner get() {
        return this
    }

    override fun initLayout() {
        setContentView(R.layout.ec_activity_get_coupon)
        val topBar = topBar

        // Title in the center of the top bar
        val centerLayout = TextView(this)
        centerLayout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        centerLayout.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        centerLayout.text = getString(R.string.coupon_center)
        centerLayout.visibility = View.VISIBLE
        // Caps the title at half the screen width; on a 1080 px wide screen it is limited to 540
        // px and ellipsized at the end on one line.
        centerLayout.maxWidth = getScreenWidth(this) / 2
        centerLayout.ellipsize = TextUtils.TruncateAt.END
        centerLayout.maxLines = 1
        topBar.setCenterView(centerLayout)

        // Back button on the left, closes the screen
        val leftBackButton = QMUIAlphaImageButton(this)
        // A 40dp square with 10dp padding on every side leaves a 20dp area for the FIT_XY icon.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        leftBackButton.layoutParams = backParams
        leftBackButton.scaleType = ImageView.ScaleType.FIT_XY
        leftBackButton.setImageResource(CommonR.mipmap.navigation_back_black)
        leftBackButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        leftBackButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBar.addLeftView(leftBackButton, CommonR.id.left_back_icon)

        // Hidden text on the right, without any action
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)

        // A failure setting the bar color or translucent status bar is only printed, so setup
        // carries on and light mode is still applied below.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, CommonR.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, CommonR.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(leftBackButton, centerLayout, rightText, topBar)

        // Both view models are scoped to this activity, and ecIndexVm must exist before the
        // adapter is built a few lines down.
        ecIndexVm = ViewModelProviders.of(this).get(EcIndexVm::class.java)
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)

        // Maps the recycler, no-data and load-failure views to the content, empty and error states
        // and starts in the empty state until a load finishes.
        findViewById<cn.welverex.lzm.common.ui.StatusLayout>(R.id.statusLayout).setContentViewResId(R.id.recyclerView).setEmptyViewResId(R.id.rlNoData).setErrorViewResId(R.id.rlLoadFailure).initWithState(cn.welverex.lzm.common.ui.StatusLayout.STATE_EMPTY)

        recyclerView.addItemDecoration(SpacesItemDecoration(this, 10, R.color.translucent))

        // The adapter holds the same dataList reference that loadSuccess and loadFailed inspect,
        // so they see the same items the adapter shows.
        listAdapter = GetCouponAdapter(dataList, ecIndexVm, this)

        // Runs last, after the layout, view models, status layout and adapter are all set up.
        loadData(true)
    }

    override val dataType: Type get() {
        // The anonymous TypeToken subclass keeps the generic ListResponse<Coupon> type at runtime
        // for Gson; a plain class literal would lose the Coupon argument to erasure.
        return object : TypeToken<ListResponse<Coupon>>() {}.type
    }

    override fun loading() {

    }

    override fun loadSuccess() {
        // An empty result keeps the empty view; any item switches to the list.
        val list = dataList
        val statusLayout = findViewById<cn.welverex.lzm.common.ui.StatusLayout>(R.id.statusLayout)
        if (list.isEmpty()) {
            statusLayout.setState(cn.welverex.lzm.common.ui.StatusLayout.STATE_EMPTY)
        } else {
            statusLayout.setState(cn.welverex.lzm.common.ui.StatusLayout.STATE_CONTENT)
        }
    }

    override fun loadFailed(msg: String?) {
        // The error view is shown only when nothing is loaded yet, so a failed refresh over
        // existing coupons leaves them visible.
        if (dataList.isEmpty()) {
            val statusLayout = findViewById<cn.welverex.lzm.common.ui.StatusLayout>(R.id.statusLayout)
            statusLayout.setState(cn.welverex.lzm.common.ui.StatusLayout.STATE_ERROR)
        }
    }

    override val extraParams: MutableMap<String, String>? get() {
        // Null means this screen adds no request parameters of its own.
        return null
    }

    override val url: String get() {
        return "ec/v1/promotion/coupons"
    }

    companion object {
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/ec/GetCouponActivity")
        }
    }
}
