/*
 * Shows a paged, pull-to-refresh list of Flow items loaded through UgcVm. setup builds a custom
 * top bar, connects the RecyclerView to an adapter built over the recommends list, and hooks
 * srlRoot's refresh and load-more gestures to fetchData before loading the first page. fetchData
 * requests page pageNum and, on success, advances pageNum, sets the no-more-data flag, and then
 * either replaces or appends to recommends before telling the adapter to redraw. pageNum is the
 * shared cursor: refresh resets it to 1, and load-more uses whatever the last success left.
 */
package cn.welverex.lzm.ugc.ui

import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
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

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.flow.UniversalFlowAdapter
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.view.RecycleViewDivider

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import kotlinx.android.synthetic.main.activity_flow_list.*

@Route(path = "/discovery/FlowListActivity")
class FlowListActivity : BaseActivity() {

    // Passed to the adapter at construction; fetchData clears and appends to this same instance
    // and then notifies the adapter.
    private val recommends: MutableList<Flow> = arrayListOf()
    private lateinit var ugcVm: UgcVm
    private lateinit var recommendAdapter: UniversalFlowAdapter
    private var pageSize = 10
    // Next page to request, starting at 1. Only a successful load advances it, so a failed
    // load-more asks for the same page again.
    private var pageNum = 1

    override fun setup() {
        setContentView(R.layout.activity_flow_list)

        val titleView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.dynamic_list)
            visibility = View.VISIBLE
            // Caps the title at half the screen width, so long text is cut to one line with a
            // trailing ellipsis.
            maxWidth = getScreenWidth(this@FlowListActivity) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        titleBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(
                    dp2px(this@FlowListActivity, 40), dp2px(this@FlowListActivity, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            setOnClickListener { finish() }
            // 10dp of padding on each side of the 40dp button leaves a 20dp area for the back
            // icon.
            val padding = dp2px(this@FlowListActivity, 10)
            setPadding(padding, padding, padding, padding)
        }
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // Hidden right-side text button without an action
        val rightText = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@FlowListActivity, cn.welverex.lzm.common.R.color.c1))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(this@FlowListActivity, 20), 0,
                    QMUIDisplayHelper.dp2px(this@FlowListActivity, 15), 0)
        }
        val rightParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // Guards the colour lookups and the translucent status bar call, so a failure here is only
        // logged and the rest of setup still runs.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, titleBar)

        // Scoped to this activity, so the same UgcVm instance is kept across configuration
        // changes.
        ugcVm = ViewModelProviders.of(this).get(UgcVm::class.java)

        recommendAdapter = UniversalFlowAdapter(this, false, false, ugcVm, this, recommends)

        rcvFlowList.also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.addItemDecoration(RecycleViewDivider(
                    this, LinearLayoutManager.HORIZONTAL,
                    QMUIDisplayHelper.dpToPx(8), it.resources.getColor(R.color.c8)))
            it.adapter = recommendAdapter
            // A zero change duration stops item rebinds from animating when the whole list is
            // notified.
            it.itemAnimator?.changeDuration = 0
        }


        srlRoot.apply {
            setRefreshHeader(LzmRefreshHeader(this@FlowListActivity))
            setRefreshFooter(ClassicsFooter(this@FlowListActivity))
            setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
            setOnRefreshListener {
                // Resets the cursor so the reloaded first page replaces the list instead of
                // following the last page.
                pageNum = 1
                fetchData(true)
            }
            setOnLoadMoreListener {
                fetchData(false)
            }
        }

        // First load runs with pageNum still at 1 and is treated as a refresh.
        fetchData(true)
    }

    private fun fetchData(isRefresh: Boolean) {
        // Each call observes the LiveData returned for this page, with the activity as its
        // lifecycle owner.
        ugcVm.loadRecommends(pageNum, pageSize).observe(this, Observer {
            if (it.state == ResourceState.Success) {
                // A Success state must carry non-null data, or the !! throws.
                val data = it.data!!
                // Increments first, then compares. With pages = 3, loading page 2 makes pageNum 3,
                // which is still <= 3, so more data remains. Loading page 3 makes it 4, and the
                // footer is marked as having no more data.
                if (++pageNum <= data.pages) {
                    srlRoot.setNoMoreData(false)
                } else {
                    srlRoot.setNoMoreData(true)
                }
                if (isRefresh) {
                    // On refresh the old items are cleared before the new page is added, so the
                    // list holds only the first page.
                    recommends.clear()
                    srlRoot.finishRefresh()
                } else {
                    srlRoot.finishLoadMore()
                }
                recommends.addAll(data.list)
                recommendAdapter.notifyDataSetChanged()
            } else if (it.state == ResourceState.Failure) {
                // On failure only the running refresh or load-more indicator is stopped. The list
                // and pageNum stay unchanged.
                if (isRefresh) {
                    srlRoot.finishRefresh()
                } else {
                    srlRoot.finishLoadMore()
                }
            }
        })
    }
}
