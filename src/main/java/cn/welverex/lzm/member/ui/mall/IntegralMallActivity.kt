/*
 * The activity runs the points mall home screen. It builds a custom top bar, shows the user's
 * avatar and points, a dismissible expiry notice, a four-column group grid, sort toggles, and a
 * pager of groups with a tab indicator. setup inflates the layout and gets MemberVm, then
 * initViews wires every view and starts the first load. loadData hands each result to
 * onIntegralMallHome, which fills the points and rebuilds the groups through initPageGroup.
 * mGoodsTypeData is one shared list behind the grid, pager and indicator adapters, so it is
 * refilled in place and each adapter is then notified.
 */
package cn.welverex.lzm.member.ui.mall

import android.graphics.Typeface
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.GoodsTypeAdapter
import cn.welverex.lzm.member.adapter.IntegralIndexMagicAdapter
import cn.welverex.lzm.member.adapter.IntegralIndexPagerAdapter
import cn.welverex.lzm.member.const_.Code
import cn.welverex.lzm.member.data.bean.IntegralGoodsGroupEntity
import cn.welverex.lzm.member.data.bean.IntegralMallHomeEntity
import cn.welverex.lzm.member.ui.ExperienceIntegralDetailActivity
import cn.welverex.lzm.member.ui.vm.MemberVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import kotlinx.android.synthetic.main.member_activity_integral_mall.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 功能描述：积分商城首页
 */
@Route(path = "/member/IntegralMallActivity")
class IntegralMallActivity : BaseActivity() {

    /**
     * Assigned in initViews before the first loadData call, so it is ready by the time
     * initPageGroup notifies it.
     */
    private lateinit var mGoodsTypeAdapter: GoodsTypeAdapter
    /**
     * Set in onResume and read in onPause to measure how long the screen stayed visible.
     */
    private var mStartTime: Long = 0

    private lateinit var memberVm: MemberVm

    /**
     * 0 selects all goods; otherwise it holds one of the four Code sort values, which the sort
     * listeners toggle.
     */
    private var sortType = 0
    /**
     * The same instance goes to the grid, pager and indicator adapters; initPageGroup only clears
     * and refills it.
     */
    private var mGoodsTypeData: MutableList<IntegralGoodsGroupEntity> = mutableListOf()
    /**
     * Created lazily on first access in initPageGroup, once group data exists.
     */
    private val pageAdapter by lazy { IntegralIndexPagerAdapter(supportFragmentManager, mGoodsTypeData) }
    /**
     * First touched in initPageGroup after vpIndex has its adapter; building it also attaches the
     * navigator to magicIndicator as a side effect.
     */
    private val magicNavigator by lazy {
        val navigator = CommonNavigator(this)
        navigator.scrollPivotX = 0.65f
        navigator.adapter = IntegralIndexMagicAdapter(vpIndex, mGoodsTypeData)
        magicIndicator.navigator = navigator
        (navigator)
    }
    private var isFinish = true

    /**
     * The layout must be set before the synthetic view references are used, and memberVm must
     * exist before initViews, because initViews ends by calling loadData.
     */
    override fun setup() {
        setContentView(R.layout.member_activity_integral_mall)
        memberVm = ViewModelProviders.of(this)[MemberVm::class.java]
        initViews()
    }

    fun initViews() {
        // 标题栏
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.mine_integral_mall)
        titleView.visibility = View.VISIBLE
        // The title stays on one line and is cut with an ellipsis beyond half the screen width.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        // A 40dp square with 10dp padding on each side leaves a 20dp area for the back icon (40 −
        // 2 × 10).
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
        rightView.setTextColor(ContextCompat.getColor(this, R.color.c4))
        rightView.text = getString(R.string.mine_exchange_record_order)
        rightView.visibility = View.VISIBLE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener {
            ARouterUtil.getARouter().build("/ec/OrderListActivity").navigation(this)
        }
        toolBar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // A failure in the colour lookup or the translucent call is only printed, so the status
        // bar light mode below is still applied.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, toolBar)
        // Reads the into_type extra; it is true when the extra is absent.
        isFinish = intent.getBooleanExtra("into_type", true)

        ivAvatar.loadHeadImg(SpAccessor.avatar)
        tvIntegralValue.onClick {
            ARouterUtil.navigation(this@IntegralMallActivity, "/member/ExperienceIntegralDetailActivity",
                    "VALUE_TYPE", ExperienceIntegralDetailActivity.INTEGRAL_VALUE)
        }
        // The unit label forwards to the value's click, so both open the points detail screen.
        tvIntegralUnit.onClick { tvIntegralValue.performClick() }

        // The stored dismissal time makes onShowIntegralInvalid hide the notice for the rest of
        // that day.
        ivInvalidClose.onClick {
            containerIntegralInvalid.visibility = View.GONE
            SpAccessor.put("INTEGRAL_INVALID_TIPS_TIME", System.currentTimeMillis())
        }

        smartRefreshLayout.setRefreshHeader(LzmRefreshHeader(this))
        smartRefreshLayout.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        smartRefreshLayout.setRefreshFooter(ClassicsFooter(this))
        // Only pull-to-refresh is active; the classic footer never triggers a load.
        smartRefreshLayout.setEnableLoadMore(false)

        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh reloads the indiana view and the mall data. The spinner stops in
                // onIntegralMallHome through finishRefresh.
                viewIndiana.initData(this@IntegralMallActivity, memberVm)
                loadData()
                this@IntegralMallActivity.onRefresh()
            }
        })

        mGoodsTypeAdapter = GoodsTypeAdapter(this, mGoodsTypeData, 0)
        rcvGoodsType.adapter = mGoodsTypeAdapter
        rcvGoodsType.layoutManager = GridLayoutManager(this, 4)
        mGoodsTypeAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                // Positions 0 to 3 are the first row of the four-column grid. Only those also log
                // their position; every tap logs the group id.
                if (position in 0..3) {
                    EventCollectUtil.onEventValue(this@IntegralMallActivity,
                            "points_store_category_position",
                            position)
                }
                EventCollectUtil.onEventValue(this@IntegralMallActivity,
                        "points_store_category_group",
                        mGoodsTypeData[position].groupId)
                // Position 0 is the all-goods entry that initPageGroup inserts, so it passes group
                // id 0 and the name 全部商品.
                ARouterUtil.navigation(this@IntegralMallActivity, "/member/IntegralGoodsListActivity",
                        "group_id", mGoodsTypeData[position].groupId,
                        "group_name", mGoodsTypeData[position].groupName)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

        })

        llAllGoods.onClick {
            sortType = 0
            resetSort()
        }

        llHotSort.onClick {
            // Repeated taps alternate between descending and ascending. Coming from any other sort
            // starts at descending: 0 → HOT_DES → HOT_ASC → HOT_DES.
            sortType = if (sortType == Code.HOT_DES) Code.HOT_ASC else Code.HOT_DES
            resetSort()
        }

        llIntegralSort.onClick {
            sortType = if (sortType == Code.INTEGRAL_DES) Code.INTEGRAL_ASC else Code.INTEGRAL_DES
            resetSort()
        }

        btnEarnPoints.onClick {
            EventCollectUtil.onEventCount(this, "points_store_get_points")
            ARouterUtil.navigation(this@IntegralMallActivity, "/member/GetIntegralAty")
        }

        progressBar.show()
        loadData()
        onRefresh()
    }

    /**
     * All three labels are first reset to the normal colour and default arrows, then the one
     * matching sortType is highlighted. Any value other than the four Code constants highlights
     * all goods.
     */
    private fun resetSort() {
        val noarmalColor = resources.getColor(R.color.c6)
        val selectColor = resources.getColor(R.color.c4)
        tvAllGoods.setTextColor(noarmalColor)
        tvHotSort.setTextColor(noarmalColor)
        ivHotSort.setImageResource(R.mipmap.icon_top_down)
        tvIntegralSort.setTextColor(noarmalColor)
        ivIntegralSort.setImageResource(R.mipmap.icon_top_down)
        when (sortType) {
            Code.HOT_DES -> {
                tvHotSort.setTextColor(selectColor)
                ivHotSort.setImageResource(R.mipmap.icon_top_down_true)
            }
            Code.HOT_ASC -> {
                tvHotSort.setTextColor(selectColor)
                ivHotSort.setImageResource(R.mipmap.icon_top_true_down)
            }
            Code.INTEGRAL_DES -> {
                tvIntegralSort.setTextColor(selectColor)
                ivIntegralSort.setImageResource(R.mipmap.icon_top_down_true)
            }
            Code.INTEGRAL_ASC -> {
                tvIntegralSort.setTextColor(selectColor)
                ivIntegralSort.setImageResource(R.mipmap.icon_top_true_down)
            }
            else -> {
                tvAllGoods.setTextColor(selectColor)
            }
        }
        onRefresh()
    }

    private fun loadData() {
        // The observer is bound to this activity's lifecycle.
        memberVm.loadIntegralMall().observe(this, Observer {
            when (it.state) {
                // Success passes its data to onIntegralMallHome. Failure reaches it without data,
                // which finishes the refresh and hides the progress bar; Loading is ignored.
                ResourceState.Success -> {
                    onIntegralMallHome(true, it.data, it.message)
                }
                ResourceState.Failure -> {
                    onIntegralMallHome(false, null, it.message)
                }
            }
        })
    }

    private fun onLoadMore() {

    }

    /**
     * 加载积分失效提示
     */
    private fun onShowIntegralInvalid(tips: String?) {
        // Null or empty tips leave the notice container's visibility unchanged.
        if (tips.isNullOrEmpty()) {
            return
        }
        val tipsTime = SpAccessor.getLong("INTEGRAL_INVALID_TIPS_TIME", 0L)
        // The notice shows if it was never dismissed or was last dismissed on an earlier day; for
        // example, a dismissal yesterday shows it again today.
        if (tipsTime == 0L || !DateUtils.isToday(tipsTime)) {
            tvInvalidTps.text = tips
            containerIntegralInvalid.visibility = View.VISIBLE
        }
    }

    private fun onIntegralMallHome(success: Boolean, integralMallHomeEntity: IntegralMallHomeEntity?, msg: String?) {
        // Both outcomes stop the refresh spinner and hide the progress bar.
        smartRefreshLayout.finishRefresh()
        progressBar.hide()
        // On failure or missing data, the points and groups already shown stay as they are.
        if (success && integralMallHomeEntity != null) {
            tvIntegralValue.text = integralMallHomeEntity.points.toString()
            initPageGroup(integralMallHomeEntity)

            onShowIntegralInvalid(integralMallHomeEntity.expiredMessage)
        }
    }

    private fun onRefresh() {}

    /**
     * 初始化分组
     */
    private fun initPageGroup(integralMallHomeEntity: IntegralMallHomeEntity) {
        mGoodsTypeData.clear()
        // A synthetic all-goods entry with id 0 comes first, so five server groups give six grid
        // cells, pages and tabs.
        mGoodsTypeData.add(IntegralGoodsGroupEntity(0, "全部商品", ""))
        mGoodsTypeData.addAll(integralMallHomeEntity.groups)
        mGoodsTypeAdapter.notifyDataSetChanged()
        // A null pager adapter marks the first load. That load sets the adapter and binds the
        // indicator once; later loads only notify the existing adapters.
        val firstLoad = vpIndex.adapter == null
        if (firstLoad) {
            vpIndex.adapter = pageAdapter
        } else {
            pageAdapter.notifyDataSetChanged()
        }
        // The first access here creates the navigator, after vpIndex has its adapter.
        magicNavigator.notifyDataSetChanged()
        if (firstLoad) {
            ViewPagerHelper.bind(magicIndicator, vpIndex)
        }
    }

    override fun onResume() {
        super.onResume()
        // Marks the start of the visible period that onPause reports.
        mStartTime = System.currentTimeMillis()
        viewIndiana.resume(this, memberVm)
    }

    override fun onPause() {
        super.onPause()
        viewIndiana.pause()
        // Reports the visible time in milliseconds; resuming at 1000 and pausing at 6000 sends
        // 5000.
        EventCollectUtil.onEventTime(this,
                "points_store_view_time", System.currentTimeMillis() - mStartTime)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets viewIndiana release what it holds, matching the resume and pause calls above.
        viewIndiana.destroy()
    }
}
