/*
 * Shows a paged list in a RecyclerView. The list holds news items for the menu id passed in the
 * intent, or a company-style list when no menu id is given. setup builds a custom top bar, reads
 * the intent extras and wires pull-to-refresh and load-more. It then calls loadMenuData, which may
 * switch the adapter's page type before the first loadData. loadData picks one of three view-model
 * calls, and its result goes through onServiceNews or onCompanyStyleList, which merge pages into
 * the shared mList and toggle the empty and failure views.
 */
package cn.welverex.lzm.pservice.ui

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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.R as CommonR
import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.pservice.R
import cn.welverex.lzm.pservice.adapter.ServiceNewsAdapter
import cn.welverex.lzm.pservice.data.dto.CompanyStyleMenuEntity
import cn.welverex.lzm.pservice.data.dto.ServiceNewsEntity
import cn.welverex.lzm.pservice.ui.vm.PServiceVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import kotlinx.android.synthetic.main.activity_service_news.*

@Route(path = "/pservice/ServiceNewsActivity")
class ServiceNewsActivity : BaseActivity() {

    // 平台服务显示模式
    private val featureConfigService: FeatureConfigService by lazy {
        // Resolved on first access, which happens only inside loadData when mMenuId is nonzero. If
        // the ARouter lookup does not yield a HostHelper, that first access throws
        // IllegalStateException.
        val helper = ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as? HostHelper
                ?: throw IllegalStateException("没有找到" + HostHelper::class.java.simpleName + "的实现类")
        helper.featureConfigService()
    }

    private lateinit var topbarWrapper: QMUITopBarWrapper
    private lateinit var mAdapter: ServiceNewsAdapter
    private lateinit var loadMoreAdapter: LoadMoreAdapter<out RecyclerView.ViewHolder>

    private lateinit var pServiceVm: PServiceVm

    // The 1-based page to request. Refresh resets it to 1, load-more increments it, and a failed
    // request steps it back without going below 1.
    private var mPageNum = 1

    // Typed as Any because either ServiceNewsEntity or CompanyStyleMenuEntity items are stored
    // here. The same instance is handed to ServiceNewsAdapter, so changing it and notifying
    // loadMoreAdapter is how the display updates.
    private val mList = mutableListOf<Any>()

    // Stays 0 when the "menu_id" extra is absent, and 0 sends loadData to the company-style
    // branch.
    private var mMenuId: Int = 0
    private var menuTitle: String = ""

    // The layout must be set before findViewById and the synthetic views are used. topbarWrapper
    // must exist before the intent block, which writes to its centerTextView.
    override fun setup() {
        setContentView(R.layout.activity_service_news)

        pServiceVm = ViewModelProviders.of(this).get(PServiceVm::class.java)

        val tool_bar = findViewById<QMUITopBarLayout>(R.id.tool_bar)


        // with returns its last expression, so the QMUITopBarWrapper built at the end becomes
        // topbarWrapper.
        topbarWrapper = with(tool_bar) {
            val centerTextView = TextView(this@ServiceNewsActivity).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                text = getString(R.string.platform_service_all_service)
                visibility = View.VISIBLE
                // Limits the title to half the screen width, e.g. 540px on a 1080px-wide screen,
                // and anything longer is cut to one line ending in an ellipsis.
                maxWidth = getScreenWidth(this@ServiceNewsActivity) / 2
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
            }
            setCenterView(centerTextView)

            val leftBackView = QMUIAlphaImageButton(this@ServiceNewsActivity).apply {
                // A 40dp square button with 10dp padding on every side leaves a 20dp area for the
                // FIT_XY back icon.
                val buttonParams = RelativeLayout.LayoutParams(
                        dp2px(this@ServiceNewsActivity, 40),
                        dp2px(this@ServiceNewsActivity, 40)
                )
                buttonParams.addRule(RelativeLayout.CENTER_VERTICAL)
                layoutParams = buttonParams
                scaleType = ImageView.ScaleType.FIT_XY
                setImageResource(CommonR.mipmap.navigation_back_black)
                setOnClickListener {
                    finish()
                }
                val padding = dp2px(this@ServiceNewsActivity, 10)
                setPadding(padding, padding, padding, padding)
            }
            addLeftView(leftBackView, CommonR.id.left_back_icon)

            // The right view starts hidden, with empty text and a click handler that does nothing;
            // it is still passed to the wrapper.
            val rightView = QMUIAlphaTextView(this@ServiceNewsActivity).apply {
                setTextColor(ContextCompat.getColor(this@ServiceNewsActivity, CommonR.color.c1))
                text = ""
                visibility = View.GONE
                setPadding(
                        QMUIDisplayHelper.dp2px(this@ServiceNewsActivity, 20),
                        0,
                        QMUIDisplayHelper.dp2px(this@ServiceNewsActivity, 15),
                        0
                )
            }
            val rightParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
            rightView.gravity = Gravity.CENTER_VERTICAL
            rightView.setOnClickListener {
            }
            addRightView(rightView, CommonR.id.top_bar_right_text, rightParams)

            // If setting the bar colour or the translucent status bar throws, the error is only
            // printed, and light status-bar mode is still applied.
            try {
                setBackgroundColor(ContextCompat.getColor(this@ServiceNewsActivity, R.color.c9))
                QMUIStatusBarHelper.translucent(this@ServiceNewsActivity, ContextCompat.getColor(this@ServiceNewsActivity, R.color.c9))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            QMUIStatusBarHelper.setStatusBarLightMode(this@ServiceNewsActivity)

            QMUITopBarWrapper(leftBackView, centerTextView, rightView, this)
        }

        intent?.run {
            mMenuId = getIntExtra("menu_id", 0)
            menuTitle = getStringExtra("menu_title") ?: ""
            // A missing "menu_title" extra becomes "", so the default title is replaced whenever
            // an intent is present.
            topbarWrapper.centerTextView.text = menuTitle
        }

        smartRefreshLayout.setRefreshHeader(LzmRefreshHeader(this))
        smartRefreshLayout.setRefreshFooter(ClassicsFooter(this))
        smartRefreshLayout.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        // Load-more on the refresh layout is turned off because paging is driven by
        // LoadMoreAdapter's callback below.
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener {
            mPageNum = 1
            loadData()
        }

        // 资讯适配器
        mAdapter = ServiceNewsAdapter(this@ServiceNewsActivity, mList)
        // Wraps mAdapter and, when more is requested, advances mPageNum before loading so the next
        // page is fetched.
        loadMoreAdapter = LoadMoreAdapter(mAdapter) {
            mPageNum++
            loadData()
        }
        rcv.layoutManager = LinearLayoutManager(this@ServiceNewsActivity)
        rcv.adapter = loadMoreAdapter

        // The first list request happens only from inside loadMenuData's observer.
        loadMenuData()
    }

    private fun loadMenuData() {
        // On Success, the page type is set to "政策申报" only if the entry with that menuName has a
        // menuId equal to mMenuId; loadData runs afterwards. On Failure, loadData still runs with
        // the default page type, and other states are ignored.
        pServiceVm.loadMenuList("企政服务").observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    val menuList = it.data!!
                    for (entity in menuList.list) {
                        if ("政策申报" == entity.menuName) {
                            if (mMenuId == entity.menuId) {
                                mAdapter.setPageType("政策申报")
                            }
                        }
                    }
                    loadData()
                }
                ResourceState.Failure -> {
                    loadData()
                }
                else -> {
                }
            }

        }
        )
    }

    /**
     * 获取资讯列表
     */
    private fun loadData() {
        // A nonzero menu id loads news for that menu; zero loads the company-style list instead.
        if (mMenuId != 0) {
            val observer = Observer<Resource<ListResponse<ServiceNewsEntity>>> {
                when (it.state) {
                    ResourceState.Success -> {
                        onServiceNews(true, it.data, it.message)
                    }
                    ResourceState.Failure -> {
                        onServiceNews(false, it.data, it.message)
                    }
                    else -> {
                    }
                }
            }
            // 不同显示模式使用不同接口加载数据
            if (featureConfigService.isYlh()) {
                // Both news calls request 20 items per page and share one observer, so results are
                // handled the same way.
                pServiceVm.loadYlhServiceNews(mMenuId, mPageNum, 20).observe(this, observer)
            } else {
                pServiceVm.loadServiceNews(mMenuId, mPageNum, 20).observe(this, observer)
            }
        } else {
            pServiceVm.loadCompanyStyleList(mPageNum, 20).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        onCompanyStyleList(true, it.data, it.message)
                    }
                    ResourceState.Failure -> {
                        onCompanyStyleList(false, it.data, it.message)
                    }
                    else -> {
                    }
                }
            })
        }

    }

    /**
     * 展示加载的资讯信息
     */
    private fun onServiceNews(success: Boolean, listResponse: ListResponse<ServiceNewsEntity>?, msg: String?) {
        // Both the refresh and load-more indicators are stopped whatever the outcome.
        smartRefreshLayout.finishRefresh()
        loadMoreAdapter.finishLoadMore()

        if (success && listResponse != null) {
            // A total of 0 shows the empty view and returns before mList is touched.
            if (listResponse.total == 0) {
                viewDataEmpty.visibility = View.VISIBLE
                viewDataFailure.visibility = View.GONE
                return
            }

            viewDataEmpty.visibility = View.GONE
            viewDataFailure.visibility = View.GONE

            // Uses the pageNum echoed in the response, not mPageNum. Page 1 (or lower) replaces
            // the list, as after a refresh, and later pages are appended.
            if (listResponse.pageNum <= 1) {
                mList.clear()
                mList.addAll(listResponse.list)
            } else {
                mList.addAll(listResponse.list)
            }
            // Only an empty page marks the end; a short but non-empty page still allows another
            // load-more.
            loadMoreAdapter.setNoMoreData(listResponse.list == null || listResponse.list.isEmpty())

            // 通知更新数据
            loadMoreAdapter.notifyDataSetChanged()
        } else {
            // Rolls back the increment from load-more. If a request for page 3 fails, mPageNum
            // returns to 2, so the next load-more asks for page 3 again. The failure view appears
            // only when nothing is shown; otherwise the existing items stay visible.
            if (mPageNum > 1) mPageNum--
            if (mList.size == 0) {
                viewDataEmpty.visibility = View.GONE
                viewDataFailure.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 加载公司风采列表
     */
    private fun onCompanyStyleList(success: Boolean, listResponse: ListResponse<CompanyStyleMenuEntity>?, msg: String?) {
        // Follows the same steps as onServiceNews, but the items come from the company-style list.
        smartRefreshLayout.finishRefresh()
        loadMoreAdapter.finishLoadMore()

        if (success && listResponse != null) {
            if (listResponse.total == 0) {
                viewDataEmpty.visibility = View.VISIBLE
                viewDataFailure.visibility = View.GONE
                return
            }

            viewDataEmpty.visibility = View.GONE
            viewDataFailure.visibility = View.GONE

            // As with news, a pageNum of 1 or lower replaces mList and higher pages append, so
            // mixing the two item types does not occur across a refresh.
            if (listResponse.pageNum <= 1) {
                mList.clear()
                mList.addAll(listResponse.list)
            } else {
                mList.addAll(listResponse.list)
            }
            loadMoreAdapter.setNoMoreData(listResponse.list == null || listResponse.list.isEmpty())

            // 通知更新数据
            loadMoreAdapter.notifyDataSetChanged()
        } else {
            // Same rollback as for news, so a failed load-more retries the same page next time.
            if (mPageNum > 1) mPageNum--
            if (mList.size == 0) {
                viewDataEmpty.visibility = View.GONE
                viewDataFailure.visibility = View.VISIBLE
            }
        }
    }
}
