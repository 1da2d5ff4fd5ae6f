/*
 * Shows a list of property service records, using the "business/v2/prop/services" url and parsing
 * the response as ListResponse<PropertyItemBean>. initLayout builds the top bar, sets up a
 * StatusLayout that switches between the list, an empty view and a failure view, and creates the
 * adapter over dataList. Every onResume calls loadData(true). The load callbacks then pick the
 * StatusLayout state from whether dataList holds any rows.
 */
package cn.welverex.lzm.property.ui

import com.alibaba.android.arouter.facade.annotation.Route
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
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.PropertyItemBean

import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.android.synthetic.main.activity_ylh_service_record.*

import java.lang.reflect.Type

@Route(path = "/property/YlhServiceRecordAty")
class YlhServiceRecordAty : BaseListActivity<PropertyItemBean>() {

    override lateinit var dataList: ArrayList<PropertyItemBean>
    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
    override lateinit var listVm: ListVm

    //<editor-fold desc="基类方法">
    override fun initLayout() {
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)
        setContentView(R.layout.activity_ylh_service_record)

        // 标题栏：居中标题
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_service_record)
        titleView.visibility = View.VISIBLE
        // The title is limited to one line and half the screen width, with an ellipsis at the end.
        // On a 1080px-wide screen it can take at most 540px.
        titleView.maxWidth = getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)

        // 标题栏：返回按钮
        val backButton = QMUIAlphaImageButton(this)
        // The back button is a 40dp square with 10dp padding on every side, which leaves a 20dp
        // area for the icon. Clicking it finishes the activity.
        val backParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(10)
        backButton.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // 标题栏：右侧文字（隐藏）
        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightView.text = ""
        rightView.visibility = View.GONE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener { }
        titleBar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // 设置沉浸式状态栏
        try {
            // Any exception from colouring the bar or making the status bar translucent is only
            // printed. Light status bar mode below is applied either way.
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, titleBar)

        // Content, empty and error states map to the list, the no-data view and the load-failure
        // view. The layout starts as empty until the first load result arrives.
        statusLayout
            .setContentViewResId(R.id.recyclerView)
            .setEmptyViewResId(R.id.rlNoData)
            .setErrorViewResId(R.id.rlLoadFailure)
            .initWithState(StatusLayout.STATE_EMPTY)

        rvData.addItemDecoration(SpacesItemDecoration(this, 10, R.color.translucent))
        // dataList is lateinit, so it must already be assigned when this runs or the read throws.
        // The adapter holds that same list instance.
        listAdapter = YlhServiceRecordAdapter(this, dataList)
    }

    override fun onResume() {
        super.onResume()
        // The list reloads each time the screen comes to the foreground, including the first time
        // after creation.
        loadData(true)
    }

    override val layoutManager: RecyclerView.LayoutManager get() = LinearLayoutManager(this)

    override val recyclerView: RecyclerView get() = rvData

    override val refreshLayout: SmartRefreshLayout get() = smart_refresh_layout

    override val url: String get() = "business/v2/prop/services"

    override val extraParams: MutableMap<String, String>? get() = null

    override val owner: LifecycleOwner get() = this

    /**
     * The anonymous TypeToken subclass keeps the generic argument, so Gson can parse
     * ListResponse<PropertyItemBean> rather than a raw type.
     */
    override val dataType: Type get() = object : TypeToken<ListResponse<PropertyItemBean>>() {}.type

    override fun loadSuccess() {
        // With no rows the empty view is shown; otherwise the list is shown.
        if (dataList.isEmpty()) {
            statusLayout.setState(StatusLayout.STATE_EMPTY)
        } else {
            statusLayout.setState(StatusLayout.STATE_CONTENT)
        }
    }

    override fun loadFailed(msg: String?) {
        // A failure switches to the error view only when nothing has loaded. If earlier rows
        // exist, they stay visible and the state is left unchanged.
        if (dataList.isEmpty()) {
            statusLayout.setState(StatusLayout.STATE_ERROR)
        }
    }

    override fun loading() {
    }

//</editor-fold>


}
