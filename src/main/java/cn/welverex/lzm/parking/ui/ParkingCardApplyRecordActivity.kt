/*
 * Shows the parking card application records from the "business/v1/park/applications" endpoint in
 * a RecyclerView, with a StatusLayout that switches between loading, empty, error and content
 * views. BaseListActivity drives loading. This class supplies the URL, the Gson type for parsing,
 * the views and the lifecycle owner, and reacts through loadSuccess and loadFailed. initLayout
 * must set the content view and assign listVm and listAdapter before it calls loadData(true).
 * Tapping a record fetches card info for its plate through ParkingVm and, on success, opens the
 * pay screen with that info and plate.
 */
package cn.welverex.lzm.parking.ui

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.BaseListActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.adapter.CardApplyRecordAdapter
import cn.welverex.lzm.parking.bean.CardApplyRecordListInfo
import cn.welverex.lzm.parking.ui.vm.ParkingVm

import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.lang.reflect.Type
import java.util.ArrayList
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/parking/ParkingCardApplyRecordActivity")
class ParkingCardApplyRecordActivity : BaseListActivity<CardApplyRecordListInfo>() {
    /**
     * Assigned in initLayout; reading it earlier throws because it is lateinit.
     */
    override lateinit var listVm: ListVm
    override lateinit var dataList: ArrayList<CardApplyRecordListInfo>
    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
    /**
     * Lazy, so the dialog is built only on the first record tap.
     */
    private val loadingDialog by lazy {
        LoadingDialog(this, "请稍候...")
    }
    private val parkingVm by lazy {
        ViewModelProviders.of(this).get(ParkingVm::class.java)
    }

    override fun initLayout() {
        setContentView(R.layout.parking_activity_apply_record)
        initStateBar()
        // Must be assigned before loadData(true) at the end of this method.
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)
        findViewById<RecyclerView>(R.id.rvCardList).addItemDecoration(CardApplyRecordAdapter.ItemDecoration())
        // dataList is read here, so it must already be assigned or the lateinit access throws. The
        // callback receives the tapped position and indexes dataList with it.
        listAdapter = CardApplyRecordAdapter(dataList) {
            loadingDialog.show()
            val info = dataList[it]
            // Each tap adds a new observer on the returned LiveData, bound to this activity's
            // lifecycle. States other than Success and Failure fall to the empty else branch, so
            // the dialog stays visible until one of those two arrives.
            parkingVm.getCardInfo(info.carPlate).observe(this, Observer { resource ->
                when (resource.state) {
                    ResourceState.Success -> {
                        loadingDialog.close()
                        val postcard = ARouterUtil.getARouter().build("/parking/PayVipCarActivity")
                        // The fetched card data and the tapped record's plate travel as
                        // Serializable extras under "cardInfo" and "plate".
                        postcard.withSerializable("cardInfo", resource.data)
                        postcard.withSerializable("plate", info.carPlate)
                        postcard.navigation(this@ParkingCardApplyRecordActivity)
                    }
                    ResourceState.Failure -> {
                        loadingDialog.close()
                    }
                    else -> {
                    }
                }
            })
        }
        // Maps each state to its view and starts in the loading view, so the screen shows loading
        // before the first response.
        findViewById<StatusLayout>(R.id.slCardList).setContentViewResId(R.id.rvCardList).setEmptyViewResId(R.id.rlNoData).setErrorViewResId(R.id.rlLoadFailure)
            .setLoadingViewResId(R.id.rlLoading).initWithState(StatusLayout.STATE_LOADING)
        loadData(true)
    }

    /**
     * Left empty because the loading view is already set when the StatusLayout is initialised.
     */
    override fun loading() {
    }

    /**
     * Each read builds a new LinearLayoutManager instance.
     */
    override val layoutManager: RecyclerView.LayoutManager get() {
        return LinearLayoutManager(this)
    }

    override val recyclerView: RecyclerView get() {
        return findViewById(R.id.rvCardList)
    }

    override val refreshLayout: SmartRefreshLayout get() {
        return findViewById(R.id.srlCardList)
    }

    /**
     * The anonymous TypeToken subclass keeps the generic argument, so Gson can parse a
     * ListResponse of CardApplyRecordListInfo, not a raw type.
     */
    override val dataType: Type get() {
        return object : TypeToken<ListResponse<CardApplyRecordListInfo>>() {}.type
    }

    /**
     * Chooses the view from the list size after a load. For example, zero records shows rlNoData,
     * and three records show the RecyclerView.
     */
    override fun loadSuccess() {
        if (dataList.isEmpty()) {
            findViewById<StatusLayout>(R.id.slCardList).setState(StatusLayout.STATE_EMPTY)
        } else {
            findViewById<StatusLayout>(R.id.slCardList).setState(StatusLayout.STATE_CONTENT)
        }
    }

    /**
     * msg is ignored, so every failure shows the same error view.
     */
    override fun loadFailed(msg: String?) {
        findViewById<StatusLayout>(R.id.slCardList).setState(StatusLayout.STATE_ERROR)
    }

    override val url: String get() {
        return "business/v1/park/applications"
    }

    override val owner: LifecycleOwner get() {
        return this
    }

    /**
     * No extra parameters are supplied by this screen.
     */
    override val extraParams: Map<String, String>? get() {
        return null
    }

    /**
     * Builds the top bar by hand: a bold centred title, a back button, a hidden right text view,
     * and a transparent bar under a translucent status bar.
     */
    private fun initStateBar() {
        val topBarLayout: QMUITopBarLayout = findViewById(R.id.topBar)
        val transparent = R.color.transparent
        val title = R.string.parking_title_card_apply_record
        val leftIcon = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val rightTextColor = cn.welverex.lzm.common.R.color.c1

        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(title)
        titleView.visibility = android.view.View.VISIBLE
        // Caps the title at half the screen width on one line with an end ellipsis. On a 1080 px
        // wide screen, that gives a 540 px maximum.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBarLayout.setCenterView(titleView)

        val leftButton = QMUIAlphaImageButton(this)
        // A 40dp square button with 10dp padding on every side leaves a 20dp area for the back
        // icon.
        val leftParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL)
        leftButton.layoutParams = leftParams
        leftButton.scaleType = ImageView.ScaleType.FIT_XY
        leftButton.setImageResource(leftIcon)
        leftButton.setOnClickListener {
            finish()
        }
        val padding = dp2px(this, 10)
        leftButton.setPadding(padding, padding, padding, padding)
        topBarLayout.addLeftView(leftButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // Hidden right text view without action
        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, rightTextColor))
        rightView.text = ""
        rightView.visibility = android.view.View.GONE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener {
        }
        // Registered under top_bar_right_text with wrap-content width and full height, vertically
        // centred.
        topBarLayout.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // Failures from the colour lookup or the translucent call are printed and skipped, so the
        // status bar light mode is still applied.
        try {
            topBarLayout.setBackgroundColor(ContextCompat.getColor(this, transparent))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, transparent))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Light mode gives dark status bar icons, so they stay visible over the transparent bar.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(leftButton, titleView, rightView, topBarLayout)
    }
}
