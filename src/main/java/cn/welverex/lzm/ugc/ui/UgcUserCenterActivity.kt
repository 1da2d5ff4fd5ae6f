/*
 * Shows one user's profile header above a paged list of that user's trace flows. setup wires the
 * layout, view model, refresh footer and app bar, then requests the profile and the first page
 * once; later pages come only from the load-more listener. Each loaded page is appended to
 * traceList, which the adapter reads directly, and calDate relabels every item's date fields
 * before the EmptyWrapper is notified. The app bar offset listener swaps the collapsed top bar
 * with the floating back button.
 */
package cn.welverex.lzm.ugc.ui

import com.alibaba.android.arouter.facade.annotation.Route

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.connector.member.util.VipLevelImgUtils
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.flow.UniversalFlowAdapter
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper
import kotlinx.android.synthetic.main.activity_ugc_user_center.*
import java.util.Calendar

@Route(path = "/discovery/UgcUserCenterActivity")
class UgcUserCenterActivity : BaseActivity() {

    private lateinit var ugcVm: UgcVm
    /**
     * Stays 0 when the intent lacks "ugc_user_id", and 0 is then sent to both loads.
     */
    private var userId: Int = 0
    private lateinit var traceAdapter: UniversalFlowAdapter
    private var emptyWrapper: EmptyWrapper<*>? = null

    /**
     * The adapter holds this same list, so appending to it and notifying the wrapper is what shows
     * a new page.
     */
    private val traceList: ArrayList<Flow> = arrayListOf()

    private var pageSize = 10
    /**
     * The next page to request; it starts at 1 and advances only after a successful load.
     */
    private var pageNum = 1

    override fun setup() {
        setContentView(R.layout.activity_ugc_user_center)

        ugcVm = ViewModelProviders.of(this).get(UgcVm::class.java)
        intent?.let { userId = it.getIntExtra("ugc_user_id", 0) }

        //事件跟踪
        EventCollectUtil.onClick(this, "ugc_enter_user_center_page")
        // Pull-to-refresh is off, so the list is never cleared and only grows through load-more.
        slRoot.setEnableRefresh(false)
        slRoot.setRefreshFooter(ClassicsFooter(this))
        slRoot.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        slRoot.setOnLoadMoreListener { loadTrace() }
        rcvTracks.layoutManager = LinearLayoutManager(this)

        // Row change notices go to the wrapper, because the wrapper is the adapter attached to the
        // RecyclerView.
        traceAdapter = UniversalFlowAdapter(this, true, true, ugcVm, this, traceList) { _, index -> emptyWrapper?.notifyItemChanged(index) }
        emptyWrapper = EmptyWrapper(traceAdapter)

        val emptyView = LayoutInflater.from(this).inflate(R.layout.ugc_data_empty, rcvTracks, false)
        emptyView.findViewById<TextView>(R.id.tv_tip_no_data).text = "无数据"
        // Not null here, since it was assigned just above.
        emptyWrapper!!.setEmptyView(emptyView)
        rcvTracks.adapter = emptyWrapper

        // A zero change duration makes the single-row updates from the adapter callback redraw
        // without a change animation.
        rcvTracks.itemAnimator?.changeDuration = 0

        ivbackButton.setOnClickListener { finish() }
        left_iv.setOnClickListener { finish() }
        //监听滑动
        ugcAbl.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            var layoutParams: ViewGroup.LayoutParams = userTopbar.layoutParams
            // The bar is fully collapsed once the offset's magnitude reaches the total scroll
            // range; the top bar then takes the collapsing toolbar's height and replaces the back
            // button.
            if (ugcAbl.totalScrollRange <= Math.abs(verticalOffset)) {
                layoutParams.height = collapsingToolbar.height
                userTopbar.layoutParams = layoutParams
                userTopbar.visibility = View.VISIBLE
                ivbackButton.visibility = View.GONE
            } else {
                userTopbar.visibility = View.GONE
                ivbackButton.visibility = View.VISIBLE
            }
        })
        loadUserInfo()
        loadTrace()
    }

    private fun calDate() {
        val calendar = Calendar.getInstance()
        var lastTime = ""
        // Rebuilds the labels for the whole list on every page, because blanking depends on the
        // previous item, also across page boundaries.
        this.traceList.forEach {
            calendar.timeInMillis = it.traceTime
            calendar.set(Calendar.HOUR_OF_DAY, 0) //时
            calendar.set(Calendar.MINUTE, 0) //分
            calendar.set(Calendar.SECOND, 0) //秒
            // Whole days from the item's local midnight to now, truncated: an item at 23:00
            // yesterday read at 08:00 today gives 32 hours, 1.33 days, so 1 and "昨天".
            val day =
                    ((System.currentTimeMillis() - calendar.timeInMillis) / 1000 / (60 * 60 * 24.0f)).toInt()
            when (day) {
                0 -> {
                    it.traceDate = "今天"
                    it.traceMonth = ""
                }
                1 -> {
                    it.traceDate = "昨天"
                    it.traceMonth = ""
                }
                2 -> {
                    it.traceDate = "前天"
                    it.traceMonth = ""
                }
                else -> {
                    // From the third day back on, the day of month and the month are shown as
                    // separate labels.
                    it.traceDate = TimeUtil.formatDate(it.traceTime, "dd")
                    it.traceMonth = TimeUtil.formatDate(it.traceTime, "MM月")
                }
            }
            // Only the first item in a run of equal month plus date keeps its date label; lastTime
            // keeps the unblanked key, so a longer run stays blank.
            if (lastTime == it.traceMonth + it.traceDate) {
                it.traceDate = ""
            } else {
                lastTime = it.traceMonth + it.traceDate
            }
        }
    }


    private fun loadUserInfo() {
        ugcVm.loadUserInfo(userId).observe(this, Observer {
            if (it.state == ResourceState.Success) {
                // A successful result is expected to carry data; a null here throws.
                val userInfo = it.data!!
                ivAvatarBackup.loadHeadImg(userInfo.avatar)
                ivPlaceHolder.loadHeadImg(userInfo.avatar)
                tvUserName.text = userInfo.nickname
                tvUserNameBackup.text = userInfo.nickname
                tvPostNum.text = userInfo.articleNum.toString()
                tvLikeNum.text = userInfo.likedNum.toString()
                tvReadNum.text = userInfo.readNum.toString()
                ivLevel.setImageResource(VipLevelImgUtils.getVipLevelImg(userInfo.membershipLevel))
            }
        })
    }

    private fun loadTrace() {
        ugcVm.loadTraces(userId, pageNum, pageSize).observe(this, Observer {
            if (it.state == ResourceState.Success) {
                val res = it.data!!
                // With res.pages = 3, page 1 moves pageNum to 2 and more data is allowed; after
                // page 3 it is 4, so the footer shows no more data.
                pageNum++
                if (pageNum <= res.pages) {
                    slRoot.setNoMoreData(false)
                } else {
                    slRoot.setNoMoreData(true)
                }
                slRoot.finishLoadMore()
                traceList.addAll(res.list)
                calDate()
                emptyWrapper?.notifyDataSetChanged()
            } else if (it.state == ResourceState.Failure) {
                // pageNum is unchanged on failure, so the next load-more asks for the same page
                // again.
                slRoot.finishLoadMore()
            }
        })
    }

}
