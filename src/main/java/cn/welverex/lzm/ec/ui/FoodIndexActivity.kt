/*
 * Builds a food index screen with a collapsing app bar, a banner carousel, a top group list, a
 * recommendation pager and a tabbed pager of groups. setup wires every view first, then loadData
 * observes two LiveData results from EcIndexVm. A successful index result is stored in foodIndex
 * and pushed into the adapters by resetData; a successful banner result refills bannerData. While
 * the app bar collapses, the offset listener fades topBg, blends the title and back-icon colour,
 * and slides a second tab indicator into the top bar. Pull-to-refresh simply calls loadData again.
 */
package cn.welverex.lzm.ec.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.myColor
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.adapter.EcBannerAdapter
import cn.welverex.lzm.ec.adapter.FoodIndexMagicAdapter
import cn.welverex.lzm.ec.adapter.FoodIndexPagerAdapter
import cn.welverex.lzm.ec.adapter.FoodIndexRecommendAdapter
import cn.welverex.lzm.ec.adapter.FoodIndexTopAdapter
import cn.welverex.lzm.ec.data.bean.FoodIndexAggregation
import cn.welverex.lzm.ec.data.bean.IndexGroup
import cn.welverex.lzm.ec.ui.vm.EcIndexVm
import com.google.android.material.appbar.AppBarLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.listener.OnPageChangeListener
import kotlinx.android.synthetic.main.ec_activity_food_index.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import kotlin.math.abs

@Route(path = "/ec/FoodIndexActivity")
class FoodIndexActivity : BaseActivity() {

    /**
     * Latest index aggregation, null until the first successful load; resetData reads it only
     * through safe calls.
     */
    private var foodIndex: FoodIndexAggregation? = null
    private lateinit var ecIndexVm: EcIndexVm
    private lateinit var bannerAdapter: EcBannerAdapter

    private lateinit var topAdapter: FoodIndexTopAdapter
    private lateinit var recommendAdapter: FoodIndexRecommendAdapter

    /**
     * Lazy, so findViewById runs on first access from resetData, after setContentView; it uses the
     * same vpIndex as navigator1, but each indicator gets its own instance.
     */
    private val navigator: CommonNavigator by lazy {
        CommonNavigator(this).run {
            scrollPivotX = 0.65f
            adapter = FoodIndexMagicAdapter(this@FoodIndexActivity.findViewById<ViewPager>(R.id.vpIndex))
            this
        }
    }

    private val navigator1: CommonNavigator by lazy {
        CommonNavigator(this).run {
            scrollPivotX = 0.65f
            adapter = FoodIndexMagicAdapter(this@FoodIndexActivity.findViewById<ViewPager>(R.id.vpIndex))
            this
        }
    }

    /**
     * Banner list given to EcBannerAdapter; it is cleared and refilled in place, and then
     * notifyDataSetChanged is called.
     */
    private val bannerData = ArrayList<BannerInfoEntity>()
    /**
     * Tab groups for the real pager adapter; resetData clears and refills this same list on every
     * successful load.
     */
    private val pageGroup: MutableList<IndexGroup> = ArrayList()

    /**
     * Placeholder adapter holding two SHOPS groups, installed by initAdapter so vpIndex has pages
     * before any data arrives; resetData replaces it on the first load.
     */
    private var pageAdapter: FoodIndexPagerAdapter =
        FoodIndexPagerAdapter(
            supportFragmentManager, mutableListOf(
                IndexGroup(IndexGroup.SHOPS, null, null, 0, "优质店铺", null, null, null, 0),
                IndexGroup(IndexGroup.SHOPS, null, null, 0, "发现美食", null, null, null, 0)
            ), true
        )

    /**
     * setContentView must come before any synthetic view access, and ecIndexVm must be set before
     * loadData observes it.
     */
    override fun setup() {
        setContentView(R.layout.ec_activity_food_index)
        QMUIStatusBarHelper.translucent(this)
        ecIndexVm = ViewModelProviders.of(this).get(EcIndexVm::class.java)

        initTopBar()
        initScrollEffects()
        initRefreshLayout()

        initAdapter()

        loadData()
    }

    /**
     * Callers clamp alpha to 0..1, so 0 gives c11, 1 gives c4 and values in between are blended by
     * myColor.
     */
    private fun changeColor(alpha: Float) {
        val color = when (alpha) {
            0f -> {
                ContextCompat.getColor(this, R.color.c11)
            }
            1f -> {
                ContextCompat.getColor(this, R.color.c4)
            }
            else -> {
                myColor(
                    alpha,
                    ContextCompat.getColor(this, R.color.c11),
                    ContextCompat.getColor(this, R.color.c4)
                )
            }
        }

        findViewById<TextView>(R.id.tvTitle).setTextColor(color)
        // mutate() gives the back icon its own drawable state, so the tint is not shared with
        // other users of the same drawable.
        findViewById<QMUIAlphaImageButton>(R.id.btnBack).apply {
            DrawableCompat.setTint(
                drawable.mutate(),
                color
            )
        }
    }

    private fun initAdapter() {
        topAdapter = FoodIndexTopAdapter(this)
        recommendAdapter = FoodIndexRecommendAdapter(null)
        this.rvTop.run { adapter = topAdapter }

        this.vpIndex.run { adapter = pageAdapter }
        this.vpIndex.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {

            }

            // Reports the selected page's groupId as an analytics value; nothing is sent if
            // groups, the entry or its id is null.
            override fun onPageSelected(position: Int) {
                pageAdapter.groups.run {
                    this?.get(position)?.groupId?.let { id ->
                        EventCollectUtil.onEventValue(this@FoodIndexActivity, "food_index_group", id)
                    }
                }
            }

        })

        this.vpRecommend.run { adapter = recommendAdapter }

        bannerAdapter = EcBannerAdapter(bannerData, this)
        bannerAdapter.setOnBannerListener(object : OnBannerListener<BannerInfoEntity> {
            // Logs the ad id first and then routes according to the banner entity.
            override fun OnBannerClick(data: BannerInfoEntity?, position: Int) {
                val data = data as BannerInfoEntity
                EventCollectUtil.onAdEvent(this@FoodIndexActivity, "food_index_slide_ad", data.id)
                RouterJumpUtil.onBannerJump(this@FoodIndexActivity, data)
            }

        })

        this.bannerIndex.setIntercept(false)
        this.bannerIndex.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Positions are zero-based, so page 0 of 3 banners shows "1/3".
                btnBannerPage.text = "${position + 1}/${bannerData.size}"
            }

        })
        findViewById<Banner<BannerInfoEntity, EcBannerAdapter>>(R.id.bannerIndex).setAdapter(bannerAdapter)
    }

    private fun initTopBar() {
        // The collapsing layout's minimum height is the status bar height, so it collapses down to
        // the status bar, and the top bar is padded below the translucent status bar.
        val statusbarHeight = QMUIStatusBarHelper.getStatusbarHeight(this)
        this.ctlIndex.minimumHeight = statusbarHeight
        this.topBar.setPadding(0, statusbarHeight, 0, 0)

        this.btnBack.onClick {
            finish()
        }
    }

    private fun initRefreshLayout() {
        this.srlFoodIndex.setRefreshHeader(LzmRefreshHeader(this))
        this.srlFoodIndex.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        // Each refresh calls loadData, whose observers end the refresh indicator on both success
        // and failure.
        this.srlFoodIndex.setOnRefreshListener { loadData() }
        this.srlFoodIndex.setEnableLoadMore(false)
    }

    private fun initScrollEffects() {
        this.ablIndex.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // verticalOffset is 0 when fully expanded and grows negative while collapsing, so
                // abs gives the pixels scrolled.
                val offset = abs(verticalOffset)

                val height = dp2px(this@FoodIndexActivity, 190)

                // Scroll progress is measured against the distance between the dp2px value and the
                // topBg height; if dp2px returns 570 and topBg is 270 tall, an offset of 150 gives
                // 150 / 300 = 0.5.
                val range = offset / (height - topBg.measuredHeight).toFloat()
                topBg.alpha = range

                // range can pass 1 or drop below 0, so it is clamped before the colour blend.
                changeColor(if (range > 1) 1f else if (range < 0) 0f else range)

                // From halfway onward the status bar switches to light mode, in step with the
                // header fading in.
                if (range >= 0.5) {
                    QMUIStatusBarHelper.setStatusBarLightMode(this@FoodIndexActivity)
                } else {
                    QMUIStatusBarHelper.setStatusBarDarkMode(this@FoodIndexActivity)
                }

                // Once the indicator scrolls under the top bar, move the second indicator into the bar
                val indicator1 =
                    ablIndex.measuredHeight - magicIndicator.measuredHeight - topBg.measuredHeight
                // Before that point the in-content indicator stays visible and the top-bar copy
                // stays hidden.
                if (offset - indicator1 < 0) {
                    magicIndicator.visibility = View.VISIBLE
                    magicIndicator2.visibility = View.INVISIBLE
                    tvTitle.visibility = View.VISIBLE
                    btnBack.visibility = View.VISIBLE
                } else {
                    // percent is the number of pixels scrolled past the threshold; percentF is
                    // that distance as a share of magicIndicator2's height, capped at 1, so 60 px
                    // past a 120 px indicator gives 0.5.
                    val percent = offset - indicator1
                    val percentF =
                        if (percent / magicIndicator2.measuredHeight.toFloat() > 1) 1f else percent / magicIndicator2.measuredHeight.toFloat()

                    // Integer halves centre magicIndicator2 horizontally within topBg's width;
                    // transLateY lifts it by half the title height plus half its own height.
                    var transLateX =
                        topBg.measuredWidth / 2 - magicIndicator2.measuredWidth / 2
                    val transLateY =
                        (tvTitle.measuredHeight / 2 + magicIndicator2.measuredHeight / 2) * (-1)

                    // If the indicator is wider than the top bar minus two back-button widths, it
                    // starts just right of the back button and its width shrinks as percentF
                    // grows, which needs a new layout pass.
                    if (magicIndicator2.measuredWidth > topBar.measuredWidth - btnBack.measuredWidth * 2) {
                        transLateX = btnBack.measuredWidth
                        magicIndicator2.layoutParams.width =
                            topBar.measuredWidth - (btnBack.measuredWidth * percentF).toInt()
                        magicIndicator2.requestLayout()
                    }

                    // Scaling both translations by percentF slides the indicator in gradually
                    // rather than jumping it into place.
                    magicIndicator2.translationX = (transLateX * percentF)
                    magicIndicator2.translationY = (transLateY * percentF)

                    // The title is hidden in favour of the indicator; btnBack keeps the visibility
                    // set by the other branch.
                    tvTitle.visibility = View.INVISIBLE
                    magicIndicator.visibility = View.INVISIBLE
                    magicIndicator2.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun loadData() {
        // The index request and the banner request are observed independently, so either one can
        // succeed without the other.
        ecIndexVm.loadFoodIndex().observe(this, Observer { it ->
            when (it.state) {
                ResourceState.Success -> {
                    this.srlFoodIndex.finishRefresh()
                    // foodIndex must be set before resetData, which reads everything from it.
                    foodIndex = it.data

                    resetData()
                }
                ResourceState.Failure -> {
                    this.srlFoodIndex.finishRefresh()
                }
                else -> {
                }
            }
        })

        // A successful result with null data leaves the banner untouched; an empty list hides
        // clBanner.
        ecIndexVm.loadFoodIndexBanner()
            .observe(this, Observer<Resource<List<BannerInfoEntity>?>> {
                when (it.state) {
                    ResourceState.Success -> {
                        val banner = it.data
                        if (banner != null) {
                            bannerData.clear()
                            if (banner.isEmpty()) {
                                ViewUtil.showView(clBanner, false)
                            } else {
                                if (banner.isNotEmpty()) {
                                    bannerData.addAll(banner)
                                }

                                // The counter restarts at the first page, and the page button is
                                // shown only when there is more than one banner.
                                btnBannerPage.text = "1/${bannerData.size}"

                                bannerAdapter.notifyDataSetChanged()
                                ViewUtil.showView(btnBannerPage, bannerData.size > 1)

                                ViewUtil.showView(clBanner, !bannerData.isEmpty())
                            }
                        }
                    }
                    ResourceState.Failure -> {
                        // On failure, the banner stays visible only if an earlier load left
                        // entries in bannerData.
                        ViewUtil.showView(clBanner, !bannerData.isEmpty())
                    }
                    else -> {
                    }
                }
            })
    }

    private fun resetData() {
        topAdapter.setData(foodIndex?.fineFoodTopGroups)

        // Falls back to a fixed title when the temporary group or its name is missing.
        this.tvTitleRecommend.text = foodIndex?.fineFoodTemporaryGroup?.groupName ?: "今日推荐"
        // A new adapter is built and attached on every load instead of updating the old one.
        recommendAdapter = FoodIndexRecommendAdapter(foodIndex?.fineFoodTemporaryGroup)
        this.vpRecommend.run { adapter = recommendAdapter }

        // The recommendation block is hidden when there is no temporary group or it has no goods.
        if (foodIndex?.fineFoodTemporaryGroup == null || foodIndex?.fineFoodTemporaryGroup?.fineFoodGoods.isNullOrEmpty()) {
            this.recommendLayout.visibility = View.GONE
        } else {
            this.recommendLayout.visibility = View.VISIBLE
        }

        pageGroup.clear()
        foodIndex?.run {
            if (!fineFoodRecommendGroups.isNullOrEmpty()) {
                pageGroup.addAll(this@FoodIndexActivity.foodIndex?.fineFoodRecommendGroups!!)
            }
        }

        // On the first real data, the placeholder adapter is replaced, both navigators are
        // attached and both indicators are bound to vpIndex. Later loads only refill pageGroup and
        // notify the navigators and the adapter.
        if (pageAdapter.empty) {
            pageAdapter = FoodIndexPagerAdapter(supportFragmentManager, pageGroup)
            vpIndex.adapter = pageAdapter

            magicIndicator.run {
                navigator = this@FoodIndexActivity.navigator
            }

            magicIndicator2.run {
                navigator = this@FoodIndexActivity.navigator1
            }

            navigator.notifyDataSetChanged()
            navigator1.notifyDataSetChanged()
            ViewPagerHelper.bind(magicIndicator, vpIndex)
            ViewPagerHelper.bind(magicIndicator2, vpIndex)
        } else {
            navigator.notifyDataSetChanged()
            navigator1.notifyDataSetChanged()
            pageAdapter.notifyDataSetChanged()
        }
    }
}
