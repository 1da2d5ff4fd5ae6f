/*
 * Shows the list of submitted form records for one template on a screen that BaseListActivity
 * drives. The base class is supplied with the request address, the extra query map carrying the
 * template key, the Gson response type, the adapter, the view model and the views. loadSuccess and
 * loadFailed switch the StatusLayout between its empty, content and error views. Another screen
 * opens this one through lunch, whose template key extraParams later reads back from the intent.
 */
package cn.welverex.lzm.ts.ui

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

import cn.welverex.lzm.common.ui.BaseListActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.adapter.FormRecordAdapter
import cn.welverex.lzm.ts.bean.FormRecordEntity
import cn.welverex.lzm.common.R as CommonR

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import cn.welverex.lzm.common.data.bean.ListResponse

import kotlinx.android.synthetic.main.ts_activity_form_record.*

import java.lang.reflect.Type

@Route(path = "/ts/FormRecordAty")
class FormRecordAty : BaseListActivity<FormRecordEntity>() {
    /**
     * Lateinit, so it must be assigned before initLayout builds the adapter from it, or Kotlin
     * throws UninitializedPropertyAccessException.
     */
    override lateinit var dataList: ArrayList<FormRecordEntity>

    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>

    override lateinit var listVm: ListVm

    /**
     * A getter, so each read creates a new LinearLayoutManager rather than returning a stored one.
     */
    override val layoutManager: RecyclerView.LayoutManager get() = LinearLayoutManager(this)

    /**
     * Each read looks the view up again with findViewById, so it only works after setContentView
     * has run in initLayout.
     */
    override val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)

    override val refreshLayout: SmartRefreshLayout get() = smartRefreshLayout

    override val owner: LifecycleOwner get() = this

    /**
     * The key is always present: with no extra the value is "", and a launch with "abc" gives
     * mapOf("templateKey" to "abc").
     */
    override val extraParams: Map<String, String> get() {
        val templateKey = intent?.getStringExtra(TEMPLATE_KEY) ?: ""
        return mapOf(TEMPLATE_KEY to templateKey)
    }

    override fun initLayout() {
        setContentView(R.layout.ts_activity_form_record)
        // title bar: bold centered title, back button on the left, hidden text button on the right
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.submit_record)
        titleView.visibility = View.VISIBLE
        // Limits the title to half the screen width, for example 540 px on a 1080 px wide screen,
        // and cuts longer text with an ellipsis on one line.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        // The button is a 40 dp square with 10 dp padding on each side, which leaves a 20 dp area
        // for the back icon.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener {
            finish()
        }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, CommonR.id.left_back_icon)
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightText.text = ""
        // The right text button starts hidden with empty text and a click handler that does
        // nothing.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        toolBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)
        // If a colour lookup or the status bar call throws, the stack trace is printed and setup
        // continues with the remaining steps.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, CommonR.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, CommonR.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)

        // The ListVm is scoped to this activity, so ViewModelProviders returns the same instance
        // after a configuration change.
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)
        // The screen starts in the same state loadSuccess uses for an empty list.
        statusLayout.setContentViewResId(R.id.recyclerView)
                .setEmptyViewResId(R.id.rlNoData)
                .setErrorViewResId(R.id.rlLoadFailure)
                .initWithState(StatusLayout.STATE_EMPTY)
        listAdapter = FormRecordAdapter(dataList)
        // Puts a 6 dp gap between rows and paints it with the translucent colour resource.
        recyclerView.addItemDecoration(SpacesItemDecoration(this, dp2px(this, 6), R.color.translucent))
        // Runs last, so listVm and listAdapter, both lateinit overrides, are already assigned when
        // the first load starts.
        loadData(true)
    }

    /**
     * The anonymous TypeToken subclass keeps the full generic type,
     * ListResponse<FormRecordEntity>, which erasure would otherwise lose, so Gson can parse the
     * records.
     */
    override val dataType: Type get() = object : TypeToken<ListResponse<FormRecordEntity>>() {}.type

    override fun loadSuccess() {
        // An empty result shows the empty view; otherwise the list is shown.
        if (dataList.isEmpty()) {
            statusLayout.setState(StatusLayout.STATE_EMPTY)
        } else {
            statusLayout.setState(StatusLayout.STATE_CONTENT)
        }
    }

    /**
     * The error view replaces the list only when nothing is loaded yet; a failed refresh keeps
     * the rows already shown.
     */
    override fun loadFailed(msg: String?) {
        if (dataList.isEmpty()) {
            statusLayout.setState(StatusLayout.STATE_ERROR)
        }
    }

    override fun loading() {

    }

    override val url: String get() = "business/form/v1/records"


    companion object {
        /**
         * The same string is used as the intent extra name in lunch and as the request parameter
         * name in extraParams.
         */
        private const val TEMPLATE_KEY = "templateKey"
        fun lunch(context: Context, templateKey: String) {
            ARouterUtil.getARouter().build("/ts/FormRecordAty").apply {
                withString(TEMPLATE_KEY, templateKey)
            }.navigation(context)
        }
    }
}
