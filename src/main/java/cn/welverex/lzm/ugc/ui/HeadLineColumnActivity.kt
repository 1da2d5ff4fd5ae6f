/*
 * Shows a paged list of discovery entries for one column, whose id comes from the launching
 * intent. It plugs into BaseLoadMoreListActivity by overriding its layout manager, views, request
 * URL, query parameters, Gson result type and three load callbacks. initLayout builds the screen,
 * assigns the lateinit topBar, listVm and listAdapter, then starts the first load. Each response
 * sets the top bar title via covertResponse, and covertData drops type-3 entries. The load
 * callbacks switch the StatusLayout between empty, content and error states.
 */
package cn.welverex.lzm.ugc.ui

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
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.ui.BaseLoadMoreListActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.headline.HeadlineAdapter2
import cn.welverex.lzm.ugc.data.dto.DiscoveryEntity
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.view.RecycleViewDivider
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.lang.reflect.Type

/**
 * 专栏文章列表
 */
@Route(path = "/discovery/HeadLineColumnActivity")
class HeadLineColumnActivity : BaseLoadMoreListActivity<DiscoveryEntity>() {
    /**
     * Every read of this getter builds a new LinearLayoutManager.
     */
    override val layoutManager: RecyclerView.LayoutManager get() = LinearLayoutManager(this)

    /**
     * Each read runs findViewById again, so it only resolves after setContentView in initLayout.
     */
    override val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)

    override val refreshLayout: SmartRefreshLayout get() = findViewById(R.id.smartRefreshLayout)

    override val owner: LifecycleOwner get() = this

    /**
     * 专栏ID
     */
    private val id: Int
            by lazy {
                // Falls back to -1 when the intent has no "ugc_column_id" extra, and that -1 is
                // then sent as the subjectId.
                intent.getIntExtra("ugc_column_id", -1)
            }

    override val extraParams: Map<String, String> get() {
        // Example: an id of 42 yields {"subjectId": "42", "fetchMore": "true"}.
        return mapOf("subjectId" to id.toString(), "fetchMore" to "true")
    }

    override val url: String get() = "business/aggregation/v1/subjects/discoveries"

    override lateinit var listVm: ListVm

    override lateinit var dataList: ArrayList<DiscoveryEntity>

    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>

    /**
     * The anonymous TypeToken subclass keeps the full generic type ListResponse<DiscoveryEntity>
     * at runtime, so Gson can parse the element type.
     */
    override val dataType: Type get() = object : TypeToken<ListResponse<DiscoveryEntity>>() {}.type

    override fun initLayout() {
        setContentView(R.layout.ugc_activity_head_line_column)

        // topBar must be set here, before loadData below, because covertResponse writes the title
        // into it when a response arrives.
        topBar = initTopBar(findViewById(R.id.titleBar))

        listVm = ViewModelProviders.of(this).get(ListVm::class.java)
        // Starts in the empty state until a load callback changes it.
        findViewById<StatusLayout>(R.id.statusLayout).setContentViewResId(R.id.recyclerView)
                .setEmptyViewResId(R.id.rlNoData)
                .setErrorViewResId(R.id.rlLoadFailure)
                .initWithState(StatusLayout.STATE_EMPTY)

        // Reading ugcVm here creates it lazily. dataList is lateinit, so it must already be
        // assigned or Kotlin throws UninitializedPropertyAccessException.
        listAdapter = HeadlineAdapter2(this, ugcVm, this, dataList)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, QMUIDisplayHelper.dpToPx(8), ContextCompat.getColor(this, R.color.c8)))
        // Runs last so that the adapter, top bar and status layout all exist before results come
        // back.
        loadData(true)
    }

    private val ugcVm: UgcVm by lazy {
        ViewModelProviders.of(this).get(UgcVm::class.java)
    }

    private lateinit var topBar: QMUITopBarWrapper

    private fun initTopBar(topbar: QMUITopBarLayout): QMUITopBarWrapper {
        //标题
        val titleTv = TextView(this)
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleTv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleTv.text = ""
        // The title starts empty and hidden, and is filled later by resetCenterText.
        titleTv.visibility = View.GONE
        //限制标题最大宽度，超出部分省略
        titleTv.maxWidth = getScreenWidth(this) / 2
        titleTv.ellipsize = TextUtils.TruncateAt.END
        titleTv.maxLines = 1
        topbar.setCenterView(titleTv)

        //返回按钮
        val leftBackImg = QMUIAlphaImageButton(this)
        // A 40 dp square with 10 dp padding on each side leaves a 20 dp area for the icon.
        leftBackImg.layoutParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        leftBackImg.scaleType = ImageView.ScaleType.FIT_XY
        leftBackImg.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        leftBackImg.setOnClickListener {
            finish()
        }
        val padding = dp2px(this, 10)
        leftBackImg.setPadding(padding, padding, padding, padding)
        topbar.addLeftView(leftBackImg, cn.welverex.lzm.common.R.id.left_back_icon)

        //右侧文字按钮
        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightTextView.text = ""
        // Hidden and empty; the wrapper still receives it so other code can reach it.
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener {
        }
        topbar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, layoutParams)
        //标题栏背景及状态栏
        try {
            // A failure to set the colour is printed and skipped, so the top bar setup still
            // completes.
            topbar.setBackgroundColor(ContextCompat.getColor(this, R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        return QMUITopBarWrapper(leftBackImg, titleTv, rightTextView, topbar)
    }

    override fun covertResponse(response: ListResponse<DiscoveryEntity>): ListResponse<DiscoveryEntity> {
        // Sets the title from each response's subjectName before the base class processes the
        // response.
        topBar.resetCenterText(response.subjectName)
        return super.covertResponse(response)
    }

    override fun covertData(list: List<DiscoveryEntity>): List<DiscoveryEntity> {
        // 过滤掉 type 为 3 的条目
        return list.filter {
            // Example: entries with types [1, 3, 2] come out as [1, 2]. An empty input gives an
            // empty list.
            if (it.getType() != 3) {
                return@filter true
            }
            return@filter false
        }
    }

    /**
     * No loading indicator is shown while a request is running.
     */
    override fun loading() {

    }

    override fun loadSuccess() {
        val layout = findViewById<StatusLayout>(R.id.statusLayout)
        // The state is chosen from the whole accumulated dataList, not only the latest page.
        if (dataList.isEmpty()) {
            layout.state = StatusLayout.STATE_EMPTY
        } else {
            layout.state = StatusLayout.STATE_CONTENT
        }
    }

    override fun loadFailed(msg: String?) {
        // The error view appears only when nothing has been loaded yet, so a failed later page
        // keeps the earlier entries visible.
        if (dataList.isEmpty()) {
            val layout = findViewById<StatusLayout>(R.id.statusLayout)
            layout.state = StatusLayout.STATE_ERROR
        }
    }

    companion object {
        /**
         * Puts the column id into a JumpEntity and hands it to RouterJumpUtil.onJump with code
         * 2804, not a direct Intent.
         */
        fun lunch(context: Context, id: Int) {
            val entity = JumpEntity()
            entity.id = id
            RouterJumpUtil.onJump(context, 2804, entity)
        }
    }
}
