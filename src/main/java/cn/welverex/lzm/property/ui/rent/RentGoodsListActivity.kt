/*
 * Shows rentable goods from the "business/lease/v1/goods" endpoint in a two-column grid, built on
 * a load-more list base class that this activity supplies with a view model, adapter, layout
 * manager, response type and views. initLayout sets the content view and builds the top bar with a
 * title, a back button and a rent record link. It then creates listVm and listAdapter and asks for
 * the first page. After each successful load, loadSuccess shows the empty view only when dataList
 * has no items.
 */
package cn.welverex.lzm.property.ui.rent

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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.BaseLoadMoreListActivity
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.adapter.RentGoodsInfoAdapter
import cn.welverex.lzm.property.data.rent.RentGoodsEntity

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.lang.reflect.Type

/**
 * 设备租赁列表
 */
@Route(path = "/property/RentGoodsListActivity")
class RentGoodsListActivity : BaseLoadMoreListActivity<RentGoodsEntity>() {

  override lateinit var dataList: ArrayList<RentGoodsEntity>
  override lateinit var listVm: ListVm
  override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>

  /**
   * A new GridLayoutManager is built on every read of this getter, so its span lookup always
   * checks the current listAdapter.
   */
  override val layoutManager: RecyclerView.LayoutManager get() {
    val gridLayoutManager = GridLayoutManager(this, 2)
    // Any position at or past listAdapter.itemCount takes both spans, so the load-more footer
    // fills its own row. With 6 items, positions 0 to 5 pair up two per row and position 6 spans
    // the full width.
    gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
      override fun getSpanSize(position: Int): Int {
        return if (position >= listAdapter.itemCount) // 底部加载更多 独占一行
          2
        else {
          1
        }
      }
    }
    return gridLayoutManager
  }


  /**
   * The anonymous TypeToken subclass keeps the generic ListResponse<RentGoodsEntity> type, which
   * type erasure would otherwise lose, so Gson can parse responses into it.
   */
  override val dataType: Type get() {
    return object : TypeToken<ListResponse<RentGoodsEntity>>() {
    }.type
  }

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
    setContentView(R.layout.activity_rent_list)

    val toolBar = findViewById<QMUITopBarLayout>(R.id.toolBar)

    // title in the middle of the top bar
    val titleView = TextView(this)
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
    titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    titleView.text = getString(R.string.property_goods_rent)
    titleView.visibility = View.VISIBLE
    // Capping the width at half the screen, with one line and an end ellipsis, keeps a long title
    // from running into the views on either side.
    titleView.maxWidth = getScreenWidth(this) / 2
    titleView.ellipsize = TextUtils.TruncateAt.END
    titleView.maxLines = 1
    toolBar.setCenterView(titleView)

    // back button on the left
    val backButton = QMUIAlphaImageButton(this)
    // The 40dp square, less 10dp of padding on each side, leaves 20dp for the icon, which FIT_XY
    // stretches to fill.
    val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
    backParams.addRule(RelativeLayout.CENTER_VERTICAL)
    backButton.layoutParams = backParams
    backButton.scaleType = ImageView.ScaleType.FIT_XY
    backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
    backButton.setOnClickListener {
      finish()
    }
    val padding = dp2px(this, 10)
    backButton.setPadding(padding, padding, padding, padding)
    toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

    // rent record entry on the right
    val recordView = QMUIAlphaTextView(this)
    recordView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
    recordView.text = getString(R.string.rent_record)
    recordView.visibility = View.VISIBLE
    recordView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
    val recordParams = RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.MATCH_PARENT)
    recordParams.addRule(RelativeLayout.CENTER_VERTICAL)
    recordView.gravity = Gravity.CENTER_VERTICAL
    // Besides opening the record list, each tap also logs a "rent_records_list" event count.
    recordView.setOnClickListener {
      RentRecordListActivity.lunch(this)
      EventCollectUtil.onEventCount(this, "rent_records_list")
    }
    toolBar.addRightView(recordView, cn.welverex.lzm.common.R.id.top_bar_right_text, recordParams)

    // If the color lookup or the translucent status bar call throws, the stack trace is printed
    // and setup goes on, so light status bar mode is still applied.
    try {
      toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
      QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
    } catch (e: Exception) {
      e.printStackTrace()
    }
    QMUIStatusBarHelper.setStatusBarLightMode(this)
    QMUITopBarWrapper(backButton, titleView, recordView, toolBar)

    // Both lateinit fields are assigned before the first load is requested, because reading a
    // lateinit before it is assigned throws.
    listVm = ViewModelProviders.of(this).get(ListVm::class.java)
    listAdapter = RentGoodsInfoAdapter(this, dataList)
    loadData(isRefresh = true)
  }

  override fun loading() {
  }

  override fun loadSuccess() {
    // This runs after each successful load, so the empty view follows the list's size after
    // refreshes and appends.
    findViewById<View>(R.id.viewEmpty).visibility = if (dataList.size > 0) View.GONE else View.VISIBLE
  }

  override fun loadFailed(msg: String?) {
  }

  override val url: String get() {
    return "business/lease/v1/goods"
  }

  /**
   * Returning null means this screen adds no parameters of its own to the request.
   */
  override val extraParams: Map<String, String>? get() {
    return null
  }

  companion object {
    fun lunch(context: Context) {
      ARouterUtil.navigation(context, "/property/RentGoodsListActivity")
    }
  }

}
