/*
 * Shows the current user's release application records as a refreshable list screen built on
 * BaseListActivity. initLayout inflates the layout, builds a top bar with a bold centred title, a
 * back button and a hidden right text view, then gets the ListVm, creates the adapter and starts
 * the first load. The overriding properties give the base class the endpoint path, the Gson target
 * type, the layout manager and the recycler and refresh views. The loading, loadSuccess and
 * loadFailed callbacks drive the progress bar and the empty-state view.
 */
package cn.welverex.lzm.property.ui.release.user

import com.alibaba.android.arouter.facade.annotation.Route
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
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.adapter.ReleaseApplyRecordAdapter
import cn.welverex.lzm.property.data.release.ReleaseRecordEntity

import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.android.synthetic.main.activity_release_apply_record_list.*

import java.lang.reflect.Type

/**
 * The same path string is passed to ARouterUtil in lunch, so the two must change together.
 */
@Route(path = "/property/ReleaseApplyRecordActivity")
class ReleaseApplyRecordActivity : BaseListActivity<ReleaseRecordEntity>() {

    override lateinit var listVm: ListVm

    override lateinit var dataList: ArrayList<ReleaseRecordEntity>

    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>

    override fun initLayout() {
        setContentView(R.layout.activity_release_apply_record_list)

        val topBarLayout = findViewById<QMUITopBarLayout>(R.id.toolBar)!!
        val release_apply_record = R.string.release_apply_record
        val c9 = R.color.c9
        val navigation_back_black = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val c1 = cn.welverex.lzm.common.R.color.c1
        val topBarWrapper = run {
            // The title is limited to half of getScreenWidth() on a single line with an end
            // ellipsis. A value of 1080 caps it at 540 and truncates longer titles with "…".
            val titleView = Typeface.defaultFromStyle(Typeface.BOLD).let { tfBold ->

                TextView(this@ReleaseApplyRecordActivity).run {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)   // 18sp
                    typeface = tfBold
                    text = getString(release_apply_record)
                    visibility = View.VISIBLE
                    maxWidth = getScreenWidth() / 2
                    ellipsize = TextUtils.TruncateAt.END
                    maxLines = 1

                    topBarLayout.setCenterView(this)

                    this
                }
            }

            // The button is 40dp square with 10dp padding on every side, which leaves a 20dp area
            // that FIT_XY stretches the back icon to fill.
            val leftBackBtn = QMUIAlphaImageButton(this@ReleaseApplyRecordActivity).run {

                layoutParams = RelativeLayout.LayoutParams(this@ReleaseApplyRecordActivity.dp2px(40), this@ReleaseApplyRecordActivity.dp2px(40))
                        .apply { addRule(RelativeLayout.CENTER_VERTICAL) }

                scaleType = ImageView.ScaleType.FIT_XY
                setImageResource(navigation_back_black)
                // Tapping the back icon only closes this activity.
                setOnClickListener {
                    finish()
                }
                val padding = this@ReleaseApplyRecordActivity.dp2px(10)
                setPadding(padding, padding, padding, padding)
                topBarLayout.addLeftView(this, cn.welverex.lzm.common.R.id.left_back_icon)
                this
            }

            val rightBtn = QMUIAlphaTextView(this@ReleaseApplyRecordActivity).run {
                setTextColor(ContextCompat.getColor(this@ReleaseApplyRecordActivity, c1))
                text = ""
                visibility = View.GONE
                val horizontalPadding = QMUIDisplayHelper.dp2px(this@ReleaseApplyRecordActivity, 20)
                setPadding(horizontalPadding, 0, QMUIDisplayHelper.dp2px(this@ReleaseApplyRecordActivity, 15), 0)
                val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        .apply {
                            addRule(RelativeLayout.CENTER_VERTICAL)
                        }
                gravity = Gravity.CENTER_VERTICAL

                setOnClickListener {

                }
                topBarLayout.addRightView(this, cn.welverex.lzm.common.R.id.top_bar_right_text, layoutParams)
                this
            }

            // Colour setup is wrapped so that an exception from either call is only printed, and
            // the top bar is still finished.
            try {
                topBarLayout.setBackgroundColor(ContextCompat.getColor(this, c9))
                QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, c9))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Light mode makes the status bar draw its icons dark.
            QMUIStatusBarHelper.setStatusBarLightMode(this)

            QMUITopBarWrapper(leftBackBtn, titleView, rightBtn, topBarLayout)
        }

        // ViewModel设置
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)

        // The adapter gets this same dataList instance, so it shows whatever records that list
        // holds.
        listAdapter = ReleaseApplyRecordAdapter(this, dataList)
        // This is called last, once listVm and listAdapter have been assigned.
        loadData(true)
    }

    override fun loadSuccess() {
        progressBar.hide()

        // After a successful load, the empty view appears only for zero records. For example, 0
        // items gives VISIBLE and 3 items gives GONE.
        viewEmpty.visibility = if (dataList.size > 0) View.GONE else View.VISIBLE
    }

    override fun loadFailed(msg: String?) {
        // On failure only the spinner is hidden. The message is ignored and the empty view keeps
        // its previous state.
        progressBar.hide()
    }

    override fun loading() {
        progressBar.show()
    }

    /**
     * The getter creates a new LinearLayoutManager each time it is read.
     */
    override val layoutManager: RecyclerView.LayoutManager get() = LinearLayoutManager(this)


    /**
     * The recycler is looked up by id on every access rather than cached.
     */
    override val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)

    override val refreshLayout: SmartRefreshLayout get() = smartRefreshLayout

    /**
     * Returns null, so no extra parameters are supplied for the request.
     */
    override val extraParams: Map<String, String>? get() {
        return null
    }

    /**
     * This is a relative endpoint path with no host part.
     */
    override val url: String get() = "business/release/v1/applications"

    override val owner: LifecycleOwner get() {
        return this
    }

    /**
     * The anonymous TypeToken subclass keeps the generic argument through erasure, so Gson can
     * build ListResponse<ReleaseRecordEntity> rather than a raw type.
     */
    override val dataType: Type get() = object : TypeToken<ListResponse<ReleaseRecordEntity>>() {}.type


    companion object {

        /**
         * Opens this screen through its router path instead of an explicit Intent.
         */
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/property/ReleaseApplyRecordActivity")
        }
    }
}
