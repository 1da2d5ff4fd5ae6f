/*
 * Shows a paged list of the user's activities, loaded through UgcVm and rendered by
 * HeadlineAdapter2 inside a pull-to-refresh container. setup builds the title bar and registers
 * callbacks on rootView: one configures the list, and one triggers the first page load. Both
 * pull-to-refresh and load-more call fetchData. fetchData observes the ViewModel result, advances
 * pageNum, updates the shared headlines list and switches rootView between its content, empty and
 * error states.
 */
package cn.welverex.lzm.ugc.ui

import com.alibaba.android.arouter.facade.annotation.Route

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.headline.HeadlineAdapter2
import cn.welverex.lzm.ugc.data.dto.DiscoveryEntity
import cn.welverex.lzm.ugc.ui.vm.UgcVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import kotlinx.android.synthetic.main.ugc_activity_my_activities.*

/**
 * 我的活动
 */
@Route(path = "/discovery/MineActsActivity")
class MyActivitiesActivity : BaseActivity() {

    // Lazily created, so the ViewModel is first obtained when initView or fetchData touches it,
    // not at construction.
    private val ugcVm by lazy { ViewModelProviders.of(this).get(UgcVm::class.java) }
    private var pageSize = 10
    // One-based number of the next page to request. It is reset to 1 before every refresh and
    // incremented only after a successful load.
    private var pageNum = 1
    // The adapter is given this same list, so it is changed in place and then announced with
    // notifyDataSetChanged.
    private val headlines = ArrayList<DiscoveryEntity>()
    private val headlineAdapter by lazy { HeadlineAdapter2(this, ugcVm, this, headlines, true) }

    override fun setup() {
        setContentView(R.layout.ugc_activity_my_activities)

        // Title bar: centered title, back button on the left, hidden text button on the right
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.ugc_my_activities)
        titleView.visibility = View.VISIBLE
        // Capped at half the screen width, so a long title is cut with an ellipsis on a single
        // line.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightView.text = ""
        rightView.visibility = View.GONE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener { }
        toolBar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If the colour lookup or translucency call throws, the error is only logged and setup
        // carries on with the light status bar and the rest of the screen.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, toolBar)

        with(rootView) {
            // initView runs through rootView rather than directly.
            setInitView { initView() }
            setLoadData {
                // Reloading from rootView, for example after showLoading, always starts again from
                // the first page as a refresh.
                pageNum = 1
                fetchData(true)
            }
            showLoading(true, 0L, true)
        }
    }


    private fun initView() {
        srlRoot.setRefreshHeader(LzmRefreshHeader(this))
        srlRoot.setRefreshFooter(ClassicsFooter(this))
        srlRoot.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        srlRoot.setOnRefreshListener {
            pageNum = 1
            fetchData(true)
        }
        // Load-more does not reset pageNum, so it requests the page after the last one that loaded
        // successfully and appends the result.
        srlRoot.setOnLoadMoreListener { fetchData(false) }
        rcvMyActivities.layoutManager = LinearLayoutManager(this)
        rcvMyActivities.adapter = headlineAdapter
        // A change duration of zero stops notifyDataSetChanged from animating changed rows.
        rcvMyActivities.itemAnimator?.changeDuration = 0L
        rcvMyActivities.addItemDecoration(SpacesItemDecoration(this, 8, R.color.translucent))
    }

    // isRefresh decides whether the loaded page replaces or extends headlines, and which of
    // finishRefresh or finishLoadMore ends the indicator. States other than Success and Failure
    // are ignored.
    private fun fetchData(isRefresh: Boolean) {
        ugcVm.loadMyActivities(pageNum, pageSize).observe(this, Observer { resource ->
            if (resource.state == ResourceState.Success) {
                val data = resource.data!!
                rootView.showContent()
                // pageNum is incremented before the comparison. With pages = 3, loading page 3
                // makes pageNum 4, and 4 > 3 marks no more data. Loading page 2 makes it 3, and
                // load-more stays enabled.
                pageNum++
                if (pageNum <= data.pages) {
                    srlRoot.setNoMoreData(false)
                } else {
                    srlRoot.setNoMoreData(true)
                }
                if (isRefresh) {
                    // The list is cleared only once the refresh has succeeded, so a failed refresh
                    // keeps the old items.
                    headlines.clear()
                    srlRoot.finishRefresh()
                } else {
                    srlRoot.finishLoadMore()
                }
                headlines.addAll(data.list)
                // The list is empty only when nothing has been loaded in total. That case shows
                // the empty state and leaves the adapter un-notified.
                if (headlines.isEmpty()) {
                    rootView.showEmpty(true)
                } else {
                    rootView.showContent()
                    headlineAdapter.notifyDataSetChanged()
                }
            } else if (resource.state == ResourceState.Failure) {
                if (isRefresh) {
                    srlRoot.finishRefresh()
                    rootView.showError()
                } else {
                    srlRoot.finishLoadMore()
                }
            }
        })
    }
}
