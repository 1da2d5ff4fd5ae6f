/*
 * Shows the detail screen for one activity, identified by the "actId" extra, and handles signing
 * up, cancelling, commenting and sharing. loadData asks UgcVm for the detail; on success it stores
 * it in actDetail, passes it to page 0 (ActivityDetailFragment) and page 1
 * (ActivityFlowListFragment) of the pager, fills the header and starts the cover download. The
 * button, comment and share handlers read actDetail and return early while it is still null; after
 * signing up or cancelling they call loadData(false) to redraw only the header. When the screen
 * auto-scrolls to the comments it turns pull-to-refresh off, and dispatchTouchEvent turns it back
 * on once the header offset leaves the collapsed range.
 */
package cn.welverex.lzm.ugc.ui

import com.alibaba.android.arouter.facade.annotation.Route

import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.connector.common.widget.CountDownView
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.ActivityContentAdapter
import cn.welverex.lzm.ugc.data.dto.ActDetailBean
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.ui.dialog.UgcActivityAttendCancelDialog
import cn.welverex.lzm.ugc.ui.dialog.UgcActivityAttendDialog
import cn.welverex.lzm.ugc.ui.fragment.ActivityDetailFragment
import cn.welverex.lzm.ugc.ui.fragment.ActivityFlowListFragment
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.util.PublishContentType
import cn.welverex.lzm.ugc.util.PublishDialogLauncher
import cn.welverex.lzm.ugc.view.OnSelectedItemChanged
import com.google.android.material.appbar.AppBarLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.ugc_activity_detail_activity.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/discovery/ActAttendDetailActivity")
class ActivityDetailActivity : BaseActivity(), OnRefreshLoadMoreListener {

    private lateinit var ugcVm: UgcVm
    private lateinit var contentAdapter: ActivityContentAdapter
    /**
     * Falls back to 0 when the intent carries no "actId".
     */
    private var activityId = 0
    /**
     * Null until the first successful load; each handler that reads it with !! runs only after
     * that check or after a successful load.
     */
    private var actDetail: ActDetailBean? = null
    /**
     * The running cover download, kept so that a newer load or onDestroy can cancel it.
     */
    private var coverJob: Job? = null

    /**
     * One-shot flag from the intent; loadData clears it the first time it is used.
     */
    private var autoScrollToComment = false

    /**
     * contentAdapter must be assigned before loadData runs, because the load observer casts the
     * adapter's pages 0 and 1 to their fragment types.
     */
    override fun setup() {
        setContentView(R.layout.ugc_activity_detail_activity)
        ugcVm = ViewModelProviders.of(this).get(UgcVm::class.java)
        setTitleBar()
        activityId = intent.getIntExtra("actId", 0)
        EventCollectUtil.onEventValue(this, "discovery_activity_detail", activityId)//通用统计-公共：-活动详情
        autoScrollToComment = intent.getBooleanExtra("ugc_scroll_to_comments", false)
        srlActivityDetail.setRefreshHeader(LzmRefreshHeader(this))
        srlActivityDetail.setRefreshFooter(ClassicsFooter(this))
        srlActivityDetail.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        // Only pull-to-refresh is wired up at start; onLoadMore forwards to the flow list if
        // load-more is turned on later.
        srlActivityDetail.setEnableLoadMore(false)
        srlActivityDetail.setOnRefreshListener(this)
        // Pager swiping is disabled below, so this tab listener is the only thing that changes the
        // page.
        listTab.setListener(object : OnSelectedItemChanged {
            override fun selectedItem(item: Int) {
                vpContent.currentItem = item
            }

        })
        edt_comment_content.setOnClickListener {
            PublishDialogLauncher.tryLaunch(this, supportFragmentManager,
                    ugcVm, this, PublishContentType.TextPictureVideo, 9, "我来说几句"
            ) { dialog, title, content, image, video, videoInfo ->
                val (mediaUrl, mediaType) = if (TextUtils.isEmpty(video)) image to 1 else video to 2
                // If the detail has not loaded yet, the publish button is re-enabled so the user
                // can try again, and nothing is sent.
                val detail = actDetail ?: run {
                    dialog.enablePublishButton()
                    return@tryLaunch
                }
                // sourceType is the sign-up type only for detail.type 2; the video sizes are null
                // when no video info came back.
                val resultBody = BodyBuilder.build(mutableMapOf(
                        "sourceId" to activityId,
                        "sourceTitle" to detail.title,
                        "sourceType" to if (detail.type == 2) Flow.TYPE_SIGN_UP_ACT else Flow.TYPE_INTER_ACT,
                        "content" to content,
                        "image" to image,
                        "mediaUrl" to mediaUrl,
                        "mediaType" to mediaType,
                        "title" to title,
                        "videoHeight" to videoInfo?.height,
                        "videoWidth" to videoInfo?.width
                ))
                // States other than Success and Failure are ignored; on success, page 1 reloads so
                // the new post shows up.
                ugcVm.addArticle(resultBody).observe(this, Observer { res ->
                    when (res.state) {
                        ResourceState.Success -> {
                            toast(this@ActivityDetailActivity, "发布成功")
                            dialog.dismiss()
                            (contentAdapter.getItem(1) as ActivityFlowListFragment).refreshData(srlActivityDetail)
                        }
                        ResourceState.Failure -> {
                            dialog.enablePublishButton()
                        }
                    }
                })
            }
        }
        // Taps do nothing until the detail has loaded; entryStatus 1 means the user is signed up,
        // so the tap offers to cancel.
        tvActionButton.setOnClickListener {
            if (actDetail == null) {
                return@setOnClickListener
            }
            if (actDetail!!.entryStatus == 1) {
                //取消报名
                UgcActivityAttendCancelDialog(this@ActivityDetailActivity).apply {
                    setOnCancelActListener(object : UgcActivityAttendCancelDialog.OnCancelActListener {
                        override fun onCancel() {
                            //请求取消报名接口
                            ugcVm.cancelAttendActivity(actDetail!!.entryId).observe(this@ActivityDetailActivity, Observer { r ->
                                if (r.state == ResourceState.Success) {
                                    loadData(false)
                                    toast(this@ActivityDetailActivity, "已取消报名")
                                }
                            })
                        }
                    })
                    show()
                }
            } else {
                //报名
                ugcVm.attendActivity(activityId).observe(this, Observer {
                    if (it.state == ResourceState.Success) {
                        UgcActivityAttendDialog(this@ActivityDetailActivity,
                                actDetail!!.startTime,
                                actDetail!!.endTime,
                                actDetail!!.address).show()
                        loadData(false)
                    }
                })
            }
        }
        // When the countdown ends, the sign-up section is closed on this screen only; the next
        // loadData sets the button again through initActType.
        count_down_view.setOnFinishListener(object : CountDownView.OnFinishListener {
            override fun onFinish() {
                ll_time_board.setVisibility(View.GONE)
                count_down_view.setVisibility(View.GONE)
                tvActionButton.isEnabled = false
                tvActionButton.text = "报名结束"
            }
        })

        contentAdapter = ActivityContentAdapter(this, supportFragmentManager)
        // Swiping between pages is turned off, so pages change only through listTab.
        vpContent.scanScroll = false//主动禁用滑动
        vpContent.adapter = contentAdapter
        // The screen opens on page 1, the flow list.
        vpContent.currentItem = 1

        // The first load also refreshes the flow list, because loadFlowList defaults to true.
        loadData()
    }

    /**
     * Builds the top bar by hand: a bold single-line title capped at half the screen width, a 40dp
     * back button with 10dp padding that finishes the screen, and a hidden right text that is
     * later swapped for a share icon.
     */
    private fun setTitleBar() {
        val layout = titleBar

        val titleId = R.string.ugc_activity_detail_title
        val leftDrawableId = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val textColorId = cn.welverex.lzm.common.R.color.c1
        val colorId = cn.welverex.lzm.common.R.color.c11
        // 标题：单行、粗体、最宽半屏
        val titleView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(titleId)
            visibility = View.VISIBLE
            maxWidth = getScreenWidth(this@ActivityDetailActivity) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        layout.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this).apply {
            val buttonParams = RelativeLayout.LayoutParams(dp2px(this@ActivityDetailActivity, 40),
                    dp2px(this@ActivityDetailActivity, 40))
            buttonParams.addRule(RelativeLayout.CENTER_VERTICAL)
            layoutParams = buttonParams
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(leftDrawableId)
            setOnClickListener { finish() }
            val padding = dp2px(this@ActivityDetailActivity, 10)
            setPadding(padding, padding, padding, padding)
        }
        layout.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightText = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@ActivityDetailActivity, textColorId))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(this@ActivityDetailActivity, 20), 0,
                    QMUIDisplayHelper.dp2px(this@ActivityDetailActivity, 15), 0)
        }
        val rightTextParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        rightTextParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener {
        }
        layout.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightTextParams)
        // If looking up the color or making the status bar translucent throws, the error is only
        // printed and the default look stays.
        try {
            layout.setBackgroundColor(ContextCompat.getColor(this@ActivityDetailActivity, colorId))
            QMUIStatusBarHelper.translucent(this@ActivityDetailActivity, ContextCompat.getColor(this@ActivityDetailActivity, colorId))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this@ActivityDetailActivity)
        // Share taps are ignored until the detail has loaded; a null or empty cover URL is passed
        // as "".
        QMUITopBarWrapper(backButton, titleView, rightText, layout).replaceRightText2Image(this,
                R.drawable.ec_svg_share.toDrawable(this, R.color.c12))
        {
            val detail = actDetail ?: return@replaceRightText2Image
            ShareDialog.Builder(this)
                    .setId(activityId)
                    .setTitle(detail.title)
                    .setDes("")
                    .setImgUrl(if (TextUtils.isEmpty(detail.coverImg)) "" else detail.coverImg)
                    .setShareType(4)
                    .create()
                    .show()
        }
    }

    /**
     * The cover download runs in GlobalScope, which is not tied to this screen, so it is cancelled
     * here to keep it from touching views after destroy.
     */
    override fun onDestroy() {
        coverJob?.cancel()
        super.onDestroy()
    }

    /**
     * Load-more is passed to the flow list page together with the refresh layout.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        (contentAdapter.getItem(1) as ActivityFlowListFragment).loadMore(srlActivityDetail)
    }

    /**
     * Pull-to-refresh reloads the detail and also the flow list.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadData()
    }

    /**
     * Each call observes a new LiveData; only Success is handled, and any other state leaves the
     * screen unchanged.
     */
    fun loadData(loadFlowList: Boolean = true) {
        ugcVm.getActivityDetail(activityId).observe(this, Observer { res ->
            if (res.state == ResourceState.Success) {
                actDetail = res.data!!
                (contentAdapter.getItem(0) as ActivityDetailFragment).setData(actDetail!!)
                (contentAdapter.getItem(1) as ActivityFlowListFragment).setData(actDetail!!)
                // The previous download is cancelled so that an older cover cannot replace a newer
                // one.
                coverJob?.cancel()
                coverJob = GlobalScope.launch(Dispatchers.IO) {
                    val img: Drawable? = UiUtils.downloadImage(this@ActivityDetailActivity, actDetail!!.coverImg)
                    if (img != null) {
                        withContext(Dispatchers.Main) {
                            val layoutParams = ivActivityCover.layoutParams
                            // Keeps the image's aspect ratio at the view's current width; a
                            // 750x500 image in a 1080-wide view gives 1080*500/750 = 720. The
                            // multiplication happens before the integer division.
                            layoutParams.height = img.intrinsicHeight * ivActivityCover.width / img.intrinsicWidth
                            ivActivityCover.setLayoutParams(layoutParams)
                            ivActivityCover.setImageDrawable(img)
                        }
                    }
                }
                tvActivityTitle.text = actDetail!!.title
                initActType(actDetail!!)
                tvAttendNum.text = String.format("已报名%d人", actDetail!!.attendNum)
                tvAttendNumLeft.text = String.format("剩余%d名额", actDetail!!.remainNum)
                tvLikeViewNum.text = actDetail!!.likeNum.toString() + "点赞  " + actDetail!!.viewNum.toString() + "浏览"
                tv_activity_time.setText(
                        TimeUtil.formatDate(actDetail!!.startTime)
                                .toString() + " 至 "
                                + TimeUtil.formatDate(actDetail!!.endTime))
                tv_activity_address.text = actDetail!!.address
                group_address.setVisibility(if (!TextUtils.isEmpty(actDetail!!.address)) View.VISIBLE else View.GONE)
                // loadData(false), used after signing up or cancelling, leaves the flow list as it
                // is.
                if (loadFlowList) {
                    (contentAdapter.getItem(1) as ActivityFlowListFragment).refreshData(srlActivityDetail)
                }
                // Runs once per screen: after 300ms, so the layout is measured, the AppBar offset
                // is animated to minus the top area's height over 100ms, which collapses the
                // header and shows the comments. Refresh is then turned off so a downward drag
                // does not start a refresh.
                if (autoScrollToComment) {
                    autoScrollToComment = false
                    srlActivityDetail.postDelayed({
                        val appBarLayoutParams: CoordinatorLayout.LayoutParams = aplActivity.layoutParams as CoordinatorLayout.LayoutParams
                        val appBarLayoutBehavior = appBarLayoutParams.behavior
                        val valueAnimator = ObjectAnimator.ofInt(appBarLayoutBehavior, "topAndBottomOffset",
                                -clTopArea.height).setDuration(100)
                        valueAnimator.start()
                        srlActivityDetail.setEnabled(false)
                    }, 300)
                }
            }
        })
    }


    /**
     * Only while refresh is off does each move event check the AppBar offset: refresh comes back
     * on above -20 or below -clTopArea.height. With a 600px top area, -10 turns it on and -300
     * keeps it off.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if(!srlActivityDetail.isEnabled && event.action == MotionEvent.ACTION_MOVE){
            val appBarLayoutParams: CoordinatorLayout.LayoutParams = aplActivity.layoutParams as CoordinatorLayout.LayoutParams
            val behavior = appBarLayoutParams.behavior as AppBarLayout.Behavior
            val topAndBottomOffset = behavior.topAndBottomOffset
            val scroll = topAndBottomOffset > -20 || topAndBottomOffset < -clTopArea.height
            srlActivityDetail.setEnabled(scroll)
        }
        return super.dispatchTouchEvent(event)
    }

    /**根据活动类型显示或隐藏报名相关视图*/
    fun initActType(detailBean: ActDetailBean) {
        if (2 == detailBean.type) {
            // The button is selected by default and cleared only for a user who has signed up.
            // status 3 disables it. With entryStatus 0, attendStatus 1 or 3 disables it and 2
            // enables it. Other values keep whatever enabled state the button already had.
            tvActionButton.isSelected = true
            if (detailBean.status == 3) {
                //截止不可报名
                tvActionButton.isEnabled = false
            } else {
                //未截止可报名
                if (detailBean.entryStatus == 0) {
                    //未报名
                    if (detailBean.attendStatus == 1 || detailBean.attendStatus == 3) {
                        //未开始 封禁
                        tvActionButton.isEnabled = false
                    } else if (detailBean.attendStatus == 2) {
                        //已开始
                        tvActionButton.isEnabled = true
                    }
                } else if (detailBean.entryStatus == 1) {
                    //已报名
                    tvActionButton.isEnabled = true
                    //已报名 携带白flag
                    tvActionButton.isSelected = false
                }
            }
            tvActionButton.text = detailBean.attendTip
            // The countdown shows only when remainTime is positive and attendStatus is not 3; the
            // time is multiplied by 1000 before it is passed on, so 90 becomes 90000.
            ll_time_board.setVisibility(if (detailBean.remainTime > 0 && detailBean.attendStatus != 3) View.VISIBLE else View.GONE)
            if (detailBean.remainTime > 0 && detailBean.attendStatus != 3) {
                count_down_view.setStarTime(detailBean.remainTime * 1000)
            }
            tvAttendNum.visibility = View.VISIBLE
            ivAttendNum.visibility = View.VISIBLE
            // The remaining-places count is shown only when isShowRemain is 1.
            tvAttendNumLeft.visibility = if (detailBean.isShowRemain == 1) View.VISIBLE else View.GONE
        } else {
            //资讯
            tvLikeViewNum.layoutParams = (tvLikeViewNum.layoutParams as ConstraintLayout.LayoutParams).apply {
                rightToRight = ConstraintLayout.LayoutParams.UNSET
                leftToLeft = iv_time.id
            }
            tvAttendNum.visibility = View.GONE
            ivAttendNum.visibility = View.GONE
            ll_time_board.visibility = View.GONE
            tvAttendNumLeft.visibility = View.GONE
            tvActionButton.visibility = View.GONE
        }
    }
}
