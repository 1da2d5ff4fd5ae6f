/*
 * Supplies this build's feature switches and home-screen behaviour through an ARouter service
 * class that callers look up by its route path. Most flag methods return fixed values, and several
 * hooks have empty bodies. The top-background method wires two listeners around shared locals: an
 * app-bar offset listener fades the title and mask and swaps the list background, while a banner
 * page listener blends the gradient toward the neighbouring slide's colour. The banner listener
 * depends on onPageSelected storing the current page before onPageScrolled reads it. Other methods
 * reset the background, format weather text, build the click-aware banner adapter, route jump
 * codes and pick the status-bar mode.
 */
package cn.welverex.lzm.scaffold.config

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cn.welverex.lzm.common.adapter.BannerViewHolder
import cn.welverex.lzm.common.adapter.CommonBannerAdapter
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.listener.AppBarStateChangeListener
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.menu.widget.MenuRecyclerView
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.connector.weather.WeatherVm
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.scaffold.ui.widget.IndexTitleView
import cn.welverex.lzm.scaffold.ui.widget.IndexTopGradientView

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.google.android.material.appbar.AppBarLayout
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.listener.OnPageChangeListener

import kotlin.math.abs

/**
 * The Route path registers this implementation with ARouter, so FeatureConfigService consumers
 * obtain it by this path.
 */
@Route(path = "/scaffold/FeatureConfigServiceDefaultImpl")
class FeatureConfigServiceDefaultImpl : FeatureConfigService {
    /**
     * 是否使用动态tabbar
     */
    override fun dynamicTabbar(): Boolean {
        return true
    }

    override fun isYlh(): Boolean {
        return false
    }

    override fun hasChooseBuild(): Boolean {
        return false
    }

    override fun hasGoodsRentAndGoodsRelease(): Boolean {
        return true
    }

    /**
     * 门禁权限 新接口和原有接口区分
     */
    override fun useOldGuestInvitation(): Boolean {
        return false
    }

    override fun showFeedBackRecord(): Boolean {
        return true
    }

    /**
     * 是否需要在线申请停车卡
     */
    override fun hasApplyParkingCardOnline(): Boolean {
        return false
    }

    override fun hasMessageEntranceIndex(): Boolean {
        return false
    }

    /**
     * 停车发票、停车待处理提醒（接口的默认实现转发到这里，必须覆盖）
     */
    override fun showParkingInvoice(): Boolean {
        return true
    }

    override fun showParkingHandleTip(): Boolean {
        return false
    }
    
    /**
     * 控制是否主界面的tabbar是否需要动画
     */
    override fun mainTabbarAnimation(): Boolean {
        return false
    }

    /**
     * Each call adds a new offset listener and a new page listener, and neither is removed here,
     * so calling it twice would run every effect twice.
     */
    override fun topBgColorSwitchListener(
        context: Context,
        ablIndex: AppBarLayout,
        banner: Banner<*, *>,
        rootView: View,
        dataList: List<BannerInfoEntity>
    ) {
        val rlBg = getView<IndexTopGradientView>(rootView, R.id.rlBg)
        val flMask = getView<FrameLayout>(rootView, R.id.flMask)
        val viewTitle = getView<IndexTitleView>(rootView, R.id.viewTitle)
        val rv = getView<MenuRecyclerView>(rootView, R.id.rvIndex)

        // curPos and curColor are captured by the banner listener below; curPos keeps the last
        // selected page so each scroll callback can compare against it.
        var curPos = 0
        var curColor = false
        // Both lambdas receive the same 0 to 1 fraction, so the mask and the title fade in step.
        val changeMask: (Float) -> Unit = {
            flMask.alpha = it
        }
        val changeTitle: (Float) -> Unit = {
            viewTitle.titleAlpha = it
        }

        // 为头部增加是否完全展开和折叠的监听
        ablIndex.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

            // Remembers the last band the offset fell in, so background resources are set only
            // when the band changes, not on every offset callback.
            private var mCurrentState = AppBarStateChangeListener.State.IDLE

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // AppBarLayout reports 0 when fully expanded and values down to minus
                // totalScrollRange as it collapses.
                if (verticalOffset == 0) {
                    // 完全展开后
                    if (mCurrentState != AppBarStateChangeListener.State.EXPANDED) {
                        rv.setBackgroundResource(R.color.translucent)
                        changeTitle(0f)
                        changeMask(0f)
                    }
                    mCurrentState = AppBarStateChangeListener.State.EXPANDED
                } else if (abs(verticalOffset) >= appBarLayout.totalScrollRange) {
                    if (mCurrentState != AppBarStateChangeListener.State.COLLAPSED) {
                        rv.setBackgroundResource(R.drawable.bg_home_rcv)
                        changeTitle(1f)
                        changeMask(1f)
                    }
                    mCurrentState = AppBarStateChangeListener.State.COLLAPSED
                } else {
                    // verticalOffset在0到 滚动完全部范围时 动态变化
                    val offset = abs(verticalOffset).toFloat().div(appBarLayout.totalScrollRange)
                    changeTitle(offset)
                    changeMask(offset)

                    if (mCurrentState != AppBarStateChangeListener.State.IDLE) {
                        // 在不重置的情况下，已经发生了改变，否则一直会执行setBackgroundResource
                        rv.setBackgroundResource(R.drawable.bg_home_rcv)
                    }
                    mCurrentState = AppBarStateChangeListener.State.IDLE
                }
            }
        })

        val pageChangeListener = object : OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The banner may report positions beyond the list size; onPageScrolled reduces
                // them modulo dataList.size.
                curPos = position
            }

            override fun onPageScrolled(page: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Returning on an empty list avoids a modulo by zero in the lines below.
                if (dataList.isEmpty()) return
                // 滑动页与当前页一致时向下一张的颜色过渡，否则向当前页的颜色过渡
                curColor = curPos % dataList.size == page % dataList.size
                // Example: with 3 items, curPos 1, page 1 and offset 0.3, the target is item 2
                // blended at 0.3; with page 0 and offset 0.3, the target is item 1 blended at 0.7.
                val target = if (curColor) (page + 1) % dataList.size else curPos % dataList.size
                rlBg.changeColorOffset(dataList[target].bgColor, if (curColor) positionOffset else 1f - positionOffset)
            }
        }

        // Only the page listener is attached here; the adapter and data are set elsewhere.
        banner.addOnPageChangeListener(pageChangeListener)
    }

    /**
     * An empty list falls back to defaultColor; otherwise the first item's bgColor is applied
     * fully and the blend offset is reset.
     */
    override fun resetTopBgColor(
        context: Context,
        rootView: View,
        dataList: List<BannerInfoEntity>,
        defaultColor: Int
    ) {
        val rlBg = getView<IndexTopGradientView>(rootView, R.id.rlBg)
        if (dataList.isEmpty()) {
            rlBg.changeColorOffset(defaultColor, 1f)
        } else {
            rlBg.changeColorOffset(dataList[0].bgColor, 1f)
            rlBg.resetOffset()
        }
    }

    override fun setIndexTitle(rootView: View) {
    }

    override fun initIndexWeather(
        context: Context,
        rootView: View,
        weatherVm: WeatherVm,
        owner: LifecycleOwner
    ) {
        val titleView = getView<IndexTitleView>(rootView, R.id.viewTitle)
        weatherVm.run {
            // The observer follows the owner's lifecycle; states other than Success and Failure
            // leave the current weather text unchanged.
            loadWeather().observe(owner, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        if (it.data == null) {
                            titleView.setWeather("")
                        } else {
                            // Example: temperature "25" and weatherName "Sunny" give "25° |
                            // Sunny"; with only the name the text is "Sunny", and with neither it
                            // is empty.
                            val th = !it.data?.temperature.isNullOrEmpty()
                            val wh = !it.data?.weatherName.isNullOrEmpty()
                            val wea = StringBuilder()
                                .append(if (th) "${it.data?.temperature}°" else "")
                                .append(if (th && wh) " | " else "")
                                .append(if (wh) "${it.data?.weatherName}" else "")
                                .toString()
                            titleView.setWeather(wea)
                        }
                    }
                    // On failure the weather text is cleared rather than left stale.
                    ResourceState.Failure -> titleView.setWeather("")
                    else -> {
                    }
                }
            })
        }
    }

    /**
     * The generic cast below is unchecked because of type erasure, so it succeeds for any Banner
     * whatever its declared item type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun initIndexBanner(
        context: Context,
        banner: Banner<*, *>,
        bannerDatas: ArrayList<BannerInfoEntity>
    ): BannerAdapter<BannerInfoEntity, BannerViewHolder> {
        // The adapter is built over the caller's bannerDatas list.
        val adapter = CommonBannerAdapter(bannerDatas, context, 8)

        adapter.setOnBannerListener { obj, position ->
            val bannerEntity = adapter.getData(position)
            RouterJumpUtil.onBannerJump(context, bannerEntity)
            EventCollectUtil.onAdEvent(context, "app_index_slide_ad", bannerEntity.id)
        }

        (banner as Banner<BannerInfoEntity, BannerAdapter<BannerInfoEntity, BannerViewHolder>>)
            .setAdapter(adapter)
        banner.setIndicator(RectangleIndicator(context))

        // Returns the same adapter the banner now holds.
        return adapter
    }

    override fun routerJump(context: Context, jumpCode: Int, jumpEntity: JumpEntity) {
        // Only codes 1501 to 1503 are handled, all opening the property service screen; any other
        // code does nothing. The callback methods are empty, so the navigation outcome is ignored.
        when (jumpCode) {
            // 一体化物业服务
            1501, 1502, 1503 -> {
                ARouterUtil.navigation(context, "/property/PropertyServiceActivity", object : NavigationCallback {
                    override fun onFound(postcard: Postcard?) {}

                    override fun onLost(postcard: Postcard?) {}

                    override fun onArrival(postcard: Postcard?) {}

                    override fun onInterrupt(postcard: Postcard?) {}

                })
            }
        }
    }

    /**
     * This hook and the similar empty methods below do nothing in this configuration.
     */
    override fun receiveEventBus(event: BaseEvent<Any>) {

    }

    override fun checkIndexMessage(context: Context, rootView: View) {
    }

    override fun initIndexNotice(
        context: Context,
        rootView: View,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        useNet: Boolean,
        useCache: Boolean
    ) {
    }

    override fun checkHasMorePushMessage(context: Context) {
    }

    override fun initIndexDotMessage(context: Context, rootView: View) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    override fun changeIndexFragmentStatusMode(activity: Activity, appBarStatus: AppBarStateChangeListener.State) {

        // Only COLLAPSED selects light mode; EXPANDED and every other state select dark mode.
        when (appBarStatus) {
            AppBarStateChangeListener.State.EXPANDED -> QMUIStatusBarHelper.setStatusBarDarkMode(activity)

            AppBarStateChangeListener.State.COLLAPSED -> QMUIStatusBarHelper.setStatusBarLightMode(activity)

            else -> QMUIStatusBarHelper.setStatusBarDarkMode(activity)
        }
    }

    override fun init(context: Context) {
    }

}
