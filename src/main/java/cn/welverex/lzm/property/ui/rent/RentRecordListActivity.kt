/*
 * Shows the list of completed idle-item rentals, fetched from the "business/lease/v1/records"
 * endpoint through the BaseListActivity contract. The overridden properties supply the base class
 * with its views, data holder, adapter, response type and request details. initLayout inflates the
 * layout, builds the top bar and creates the view model and RentRecordAdapter before it calls
 * loadData(true). After a load, loadSuccess shows or hides the empty view based on dataList.
 */
package cn.welverex.lzm.property.ui.rent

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
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.adapter.RentRecordAdapter
import cn.welverex.lzm.property.data.rent.RentRecordEntity

import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.android.synthetic.main.activity_rent_record_list.*

import java.lang.reflect.Type

import cn.welverex.lzm.common.R as CommonR

/** 闲置物品租借完成 列表

 */
@Route(path = "/property/RentRecordListActivity")
class RentRecordListActivity : BaseListActivity<RentRecordEntity>() {

    companion object{
        fun lunch(context: Context){
            ARouterUtil.navigation(context, "/property/RentRecordListActivity")
        }
    }

    /**
     * The getter builds a new LinearLayoutManager on every read, so each access returns a separate
     * instance.
     */
    override val layoutManager: RecyclerView.LayoutManager get() = LinearLayoutManager(this)

    override val owner: LifecycleOwner
        get() = this
    override lateinit var listVm: ListVm
    /**
     * Looks the RecyclerView up by id on each access instead of caching it.
     */
    override val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
    override val refreshLayout: SmartRefreshLayout get() = smartRefreshLayout
    override lateinit var dataList: ArrayList<RentRecordEntity>
    override lateinit var listAdapter: RecyclerView.Adapter<*>
    /**
     * The anonymous TypeToken subclass keeps the full generic type ListResponse<RentRecordEntity>
     * at runtime, so a Gson parser given this Type can build RentRecordEntity items rather than
     * untyped maps.
     */
    override val dataType: Type get() = object : TypeToken<ListResponse<RentRecordEntity>>() {}.type
    override fun loadFailed(msg: String?) {

    }

    override fun loadSuccess() {
        // The empty view appears only when the list holds no items: with size 0 it is VISIBLE, and
        // with 3 records it is GONE.
        viewEmpty.visibility = if (dataList.size > 0) View.GONE else View.VISIBLE
    }

    override fun loading() {

    }

    override fun initLayout() {
        // Must run first, because toolBar, viewEmpty and smartRefreshLayout are synthetic
        // references into this layout.
        setContentView(R.layout.activity_rent_record_list)
        // 标题
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.rent_record)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, so a 1080 px screen gives 540 px; longer text
        // is cut to one line with a trailing ellipsis.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)
        // 左边 图标
        val backButton = QMUIAlphaImageButton(this)
        // The button is 40 dp square and has 10 dp padding on each side, which leaves a 20 dp area
        // for the image that FIT_XY stretches.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        toolBar.addLeftView(backButton, CommonR.id.left_back_icon)
        // 右边 按钮，不显示
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightText.text = ""
        // The right text is hidden but still added, so QMUITopBarWrapper receives a real view for
        // all three slots.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        toolBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)
        // If colouring the bar or making the status bar translucent throws, the stack trace is
        // printed and setup continues with the default colours.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)
        // listVm and listAdapter are lateinit and are assigned here, before loadData, so they
        // exist when loading starts; dataList must already be initialized, or the adapter line
        // throws.
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)
        listAdapter = RentRecordAdapter(this, dataList)
        loadData(true)
    }

    override val url: String get() = "business/lease/v1/records"        // 接口 地址

    /**
     * Returning null means this screen adds no request parameters of its own.
     */
    override val extraParams: MutableMap<String, String>? get() = null
}
