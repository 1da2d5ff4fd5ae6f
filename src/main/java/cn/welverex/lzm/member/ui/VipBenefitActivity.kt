/*
 * Shows membership levels as a horizontal snapping carousel above a paged list of the selected
 * level's benefits. It also shows a tips line that compares the user's growth value with that
 * level. setup loads the whole level table once from MemberVm, and onVipBenefitTotalInfo fills
 * both lists, picks the start level from the VIP_LEVEL extra and refreshes the tips. Swiping the
 * carousel resets the list to the chosen level's embedded interests, and the LoadMoreAdapter
 * callback then fetches further pages for mLevelId. setVipDesBenefitTotal must run after any
 * position change, because it is the only place where mLevelId is updated.
 */
package cn.welverex.lzm.member.ui

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.member.data.BenefitEntity
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.Benefit2Adapter
import cn.welverex.lzm.member.adapter.VipBenefitAdapter
import cn.welverex.lzm.member.data.bean.ListResponse
import cn.welverex.lzm.member.data.bean.VipBenefitInfoEntity
import cn.welverex.lzm.member.data.bean.VipBenefitTotalEntity
import cn.welverex.lzm.member.ui.vm.MemberVm
import cn.welverex.lzm.member.widget.BannerLayoutManager
import cn.welverex.lzm.member.widget.CenterSnapHelper

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import kotlinx.android.synthetic.main.activity_vip_benefit.*
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Registered with ARouter under this path, the same routing used by the top bar to open the
 * receive record screen.
 */
@Route(path = "/member/VipBenefitActivity")
class VipBenefitActivity : BaseActivity() {

    /**
     * Last page requested for the benefit list. The level's embedded interests count as page 1, so
     * the first load-more asks for page 2. It is reset to 1 whenever the carousel selects a level.
     */
    private var mPageNum = 1
    /**
     * Set on each resume, so onPause reports only the most recent visible span, in milliseconds.
     */
    private var mStartTime: Long = 0

    /**
     * Whole level table from the first successful load. It is null until then, and
     * setVipDesBenefitTotal skips the level texts while it is null.
     */
    private var mVipBenefitTotalEntity: VipBenefitTotalEntity? = null
    /**
     * Backing list for the carousel adapter, appended to by onVipBenefitTotalInfo.
     */
    private var mVipLevelData: MutableList<VipBenefitInfoEntity> = mutableListOf()
    /**
     * Backing list shared with Benefit2Adapter and changed in place, so each change is followed by
     * notifyDataSetChanged on the wrapping loadMoreAdapter.
     */
    private var mBenefitData: MutableList<BenefitEntity> = mutableListOf()
    /**
     * Level id sent with load-more requests. Only setVipDesBenefitTotal changes it, copying it
     * from the level at mCurrentPosition.
     */
    private var mLevelId = 1
    /**
     * Carousel index into membershipLevels, used by the tips, the level id and the embedded
     * interests.
     */
    private var mCurrentPosition = 0

    /**
     * Level code to open on. The default is replaced by the VIP_LEVEL extra, even when that extra
     * is absent and gives null.
     */
    private var mVipLevel: String? = "L1"

    private lateinit var mVipBenefitAdapter: VipBenefitAdapter
    private lateinit var mBenefitAdapter: Benefit2Adapter
    private lateinit var loadMoreAdapter: LoadMoreAdapter<*>

    private lateinit var memberVm: MemberVm

    /**
     * The view model must exist before initViews, which starts the first load through it.
     */
    override fun setup() {
        setContentView(R.layout.activity_vip_benefit)

        memberVm = ViewModelProviders.of(this).get(MemberVm::class.java)

        initViews()
    }

    fun initViews() {

        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.mine_vip_benefit)
        titleView.visibility = View.VISIBLE
        // Capped at half the screen width and to one ellipsized line, so a long title stays clear
        // of the side views.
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
        // With 10dp padding on every side, the 40dp button leaves a 20dp area for the icon.
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, R.color.c4))
        rightTextView.text = getString(R.string.mine_receive_record)
        rightTextView.visibility = View.VISIBLE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener {
            ARouterUtil.navigation(this@VipBenefitActivity, "/member/BenefitReceiveRecordActivity")
        }
        toolBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // If resolving the color or making the status bar translucent throws, the trace is printed
        // and setup carries on to light status bar mode.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightTextView, toolBar)

        mVipLevel = intent.getStringExtra("VIP_LEVEL")

        rcvBenefit.layoutManager = LinearLayoutManager(this@VipBenefitActivity)
        mBenefitAdapter = Benefit2Adapter(this@VipBenefitActivity, mBenefitData)
        // Each load-more request captures the level id it was made for. If the carousel has moved
        // to another level by the time the result arrives, a success is dropped and only the
        // loading state is closed.
        loadMoreAdapter = LoadMoreAdapter(mBenefitAdapter) {
            mPageNum++
            val levelId = mLevelId
            memberVm.loadVipBenefitList(mPageNum, PAGE_SIZE, levelId, "1,2,3,4").observe(this@VipBenefitActivity, Observer {
                when (it.state) {
                    ResourceState.Success -> if (levelId == mLevelId) onVipBenefitList(true, it.data,  it.message) else loadMoreAdapter.finishLoadMore()
                    // The page number is rolled back only for the same level, because a level
                    // change has already reset it to 1. For example, if page 2 fails, mPageNum
                    // goes from 2 back to 1, and the next load-more asks for page 2 again.
                    ResourceState.Failure -> {
                        // The failed page is asked for again next time.
                        if (levelId == mLevelId) mPageNum--
                        loadMoreAdapter.finishLoadMore()
                    }
                }
            })
        }
        rcvBenefit.adapter = loadMoreAdapter

        val layoutParams = rcvIv.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        // Banner height is screen width times 0.84 times 0.6, plus 10dp. On a 1080px-wide screen
        // that is 544px plus 10dp.
        layoutParams.height = (QMUIDisplayHelper.getScreenWidth(this@VipBenefitActivity).toDouble() * 0.84 * 0.6).toInt()
            .plus(QMUIDisplayHelper.dpToPx(10))
        rcvIv.layoutParams = layoutParams
        mVipBenefitAdapter = VipBenefitAdapter(this, mVipLevelData)
        val layoutManager = BannerLayoutManager(this@VipBenefitActivity, RecyclerView.HORIZONTAL)
        layoutManager.setOnPageChangeListener(object : BannerLayoutManager.OnPageChangeListener {
            // Choosing a level restarts paging. The list is refilled from that level's embedded
            // interests when the index exists, and no-more-data is cleared so load-more can fire
            // again. setVipDesBenefitTotal then points mLevelId at the new level before any
            // further page is fetched.
            override fun onPageSelected(position: Int) {
                mPageNum = 1
                mBenefitData.clear()
                mCurrentPosition = position
                mVipBenefitTotalEntity?.let {
                    if (it.membershipLevels.size > mCurrentPosition) {
                        mBenefitData.addAll(it.membershipLevels[mCurrentPosition].interests)
                    }
                }
                loadMoreAdapter.setNoMoreData(false)
                loadMoreAdapter.notifyDataSetChanged()
                setVipDesBenefitTotal()

                // Keeps the level indicator in step with the carousel.
                lzmVipLevelView.scrollToPosition(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Negative spacing makes neighbouring cards overlap the centred one, which is drawn 1.17
        // times larger. Finite mode stops scrolling at the first and last level.
        layoutManager.setItemSpace(QMUIDisplayHelper.dpToPx(-30))
        layoutManager.setCenterScale(1.17f)
        layoutManager.setInfinite(false)

        rcvIv.layoutManager = layoutManager
        rcvIv.adapter = mVipBenefitAdapter
        CenterSnapHelper().attachToRecyclerView(rcvIv)

        smartRefreshLayout.setRefreshFooter(ClassicsFooter(this@VipBenefitActivity))
        // Load-more on the refresh layout is switched off, so paging runs only through
        // loadMoreAdapter.
        smartRefreshLayout.setEnableLoadMore(false)

        // Only success is handled, so a failed load leaves both lists empty.
        memberVm.loadVipBenefitTotalInfo("1,2,3,4").observe(this@VipBenefitActivity, Observer {
            when (it.state) {
                ResourceState.Success -> onVipBenefitTotalInfo(true, it.data, it.message)
            }
        })
    }

    /**
     * The level table is appended to mVipLevelData, not swapped in, so this is expected to run
     * once per screen.
     */
    fun onVipBenefitTotalInfo(success: Boolean, t: VipBenefitTotalEntity?, msg: String?) {
        if (success && t != null) {
            mVipBenefitTotalEntity = t
            mVipBenefitAdapter.setCurrentExperience(t.membershipInfo?.experience!!)
            mVipLevelData.addAll(t.membershipLevels)
            mVipBenefitAdapter.notifyDataSetChanged()
            lzmVipLevelView.setGrowthValue(t.membershipInfo?.experience!!)
            // Picks the first level whose code equals mVipLevel. With no match, or with a null
            // code, mCurrentPosition keeps its value, which starts at 0.
            mVipLevel?.let {
                for (i in 0 until mVipLevelData.size) {
                    if (mVipLevelData[i].membershipLevel == mVipLevel) {
                        mCurrentPosition = i
                        break
                    }
                }
            }

            mBenefitData.clear()
            // Page 1 of the benefit list comes from the level table itself, not from a list
            // request.
            mBenefitData.addAll(t.membershipLevels[mCurrentPosition].interests)
            loadMoreAdapter.notifyDataSetChanged()
            setVipDesBenefitTotal()

            // At index 0 the carousel and indicator already show the right level.
            if (mCurrentPosition == 0) return

            // Posted to the view's queue so that the scroll runs after the data change above has
            // been handled. The texts are recomputed once the position has moved.
            rcvIv.post {
                rcvIv.scrollToPosition(mCurrentPosition)
                lzmVipLevelView.scrollTo(mCurrentPosition)
                setVipDesBenefitTotal()
            }
        }
    }

    /**
     * Shows either the title group or the empty text depending on whether the list has items. It
     * then stores the current level's id for paging and writes the tips and benefit-count texts.
     */
    private fun setVipDesBenefitTotal() {
        groupTitle.visibility = if (mBenefitData.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvEmpty.visibility = if (mBenefitData.isNullOrEmpty()) View.VISIBLE else View.GONE

        mVipBenefitTotalEntity?.let {
            if (it.membershipLevels.isNullOrEmpty()) return
            try {
                mLevelId = it.membershipLevels[mCurrentPosition].memberLevelId
                var nextLevelIntegralMin = 0

                // Example with level minimums 0, 100 and 300 and experience 150. Index 1 reads
                // 当前等级 (current level). Index 2, the last level, reads 还差150成长值升级到 plus its name
                // (150 short of it). Index 0 gets empty text, because the user is already past it.
                if (mCurrentPosition == it.membershipLevels.size - 1) {
                    if (it.membershipInfo?.experience!! >= it.membershipLevels[mCurrentPosition].integralMin) {
                        tvVipLevelTips.text = "当前等级"
                    } else {
                        tvVipLevelTips.text = StringBuilder().append("还差").append(it.membershipLevels[mCurrentPosition].integralMin - it.membershipInfo?.experience!!).append("成长值升级到").append(it.membershipLevels[mCurrentPosition].memberLevelName).toString()
                    }
                } else {
                    val currentLevelIntegralMin = it.membershipLevels[mCurrentPosition].integralMin
                    nextLevelIntegralMin = it.membershipLevels[mCurrentPosition + 1].integralMin
                    val currentExperience = it.membershipInfo?.experience!!
                    if (currentLevelIntegralMin <= currentExperience && nextLevelIntegralMin > currentExperience) {
                        tvVipLevelTips.text = "当前等级"
                    } else if (it.membershipInfo?.experience!! < it.membershipLevels[mCurrentPosition].integralMin) {
                        tvVipLevelTips.text = StringBuilder().append("还差").append(it.membershipLevels[mCurrentPosition].integralMin - it.membershipInfo?.experience!!).append("成长值升级到").append(it.membershipLevels[mCurrentPosition].memberLevelName).toString()
                    } else {
                        tvVipLevelTips.text = ""
                    }
                }
            } catch (e: IndexOutOfBoundsException) {
                // the level tips stay unchanged when the position is out of range
            }

            // The count sits between 享 and 项, and the span covers it along with its surrounding
            // spaces. For example, 8 gives the range 7 to 10 over " 8 ", drawn at 25dp converted
            // to pixels.
            val tipsText = String.format("达到该等级可享 %d 项会员权益", it.membershipLevels[mCurrentPosition].totalInterestNum)
            val tipsSSPB = SpannableString(tipsText)
            val absoluteSize = AbsoluteSizeSpan(QMUIDisplayHelper.dpToPx(25))
            tipsSSPB.setSpan(absoluteSize, 1 + tipsText.indexOf("享"), tipsText.indexOf("项"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvBenefitNum.text = tipsSSPB

        }

    }

    /**
     * Closes the loading state first, so it ends whatever the result. A missing or empty page ends
     * paging, while a short page that is not empty leaves load-more open.
     */
    fun onVipBenefitList(success: Boolean, t: ListResponse<BenefitEntity>?, msg: String?) {
        loadMoreAdapter.finishLoadMore()
        if (success && t != null) {
            t.list?.let { mBenefitData.addAll(it) }
            loadMoreAdapter.notifyDataSetChanged()
        }
        loadMoreAdapter.setNoMoreData(t?.list.isNullOrEmpty())
    }

    override fun onResume() {
        super.onResume()
        mStartTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // Reports the time since the last resume under member_rights_view_time.
        EventCollectUtil.onEventTime(this, "member_rights_view_time", System.currentTimeMillis() - mStartTime)
    }

    companion object {
        /**
         * Page size sent with every load-more request.
         */
        const val PAGE_SIZE = 10
    }
}
