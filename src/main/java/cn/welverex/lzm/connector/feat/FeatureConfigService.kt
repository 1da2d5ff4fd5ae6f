/*
 * Defines the app's feature switches and home-page setup hooks as an ARouter provider whose
 * default methods all forward to defaultImpl, the lazily routed default implementation, so an
 * implementor overrides only the hooks that should differ. The only members that do not forward
 * are views, getView and destroy, which handle view lookup on a caller-supplied root layout. The
 * home-page hooks cover the status bar, message dot, title, banner, notices, weather and top
 * background color. Initializer.getFrom returns the implementation the top-level factory picks:
 * the host's configuration, then a routed service, then the default.
 */
package cn.welverex.lzm.connector.feat

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import cn.welverex.lzm.common.adapter.BannerViewHolder
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.listener.AppBarStateChangeListener
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.weather.WeatherVm
import com.alibaba.android.arouter.facade.template.IProvider
import com.google.android.material.appbar.AppBarLayout
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import java.lang.ref.WeakReference

/**
 * Extending IProvider lets ARouter return implementations of this interface by route path, which
 * is how both the host config and defaultImpl are obtained.
 */
interface FeatureConfigService : IProvider {

  val views: MutableMap<Int, WeakReference<View>>
    get() = mutableMapOf()

  /**
   * 先从缓存中取控件，没有则从根布局中查找并缓存
   */
  fun <T : View> getView(rootView: View, viewId: Int): T {
    // This is null both when nothing is stored for viewId and when the weakly held view has been
    // garbage collected; either way the lookup falls through to findViewById on rootView.
    var view = views[viewId]?.get()
    if (view == null) {
      view = rootView.findViewById(viewId)
      // Wrapping the view in a WeakReference means the map entry alone never keeps the view from
      // being collected.
      views[viewId] = WeakReference(view)
    }
    // The cast is unchecked because T is erased, so a wrong T is not caught here but surfaces as a
    // ClassCastException where the caller uses the result.
    @Suppress("UNCHECKED_CAST")
    return view as T
  }

  /**
   * 首页是否添加消息入口
   */
  fun hasMessageEntranceIndex(): Boolean = defaultImpl.hasMessageEntranceIndex()

  /**
   * 是否需要选择楼栋
   */
  fun hasChooseBuild(): Boolean = defaultImpl.hasChooseBuild()

  /**
   * 是否支持在线申请停车卡
   */
  fun hasApplyParkingCardOnline(): Boolean = defaultImpl.hasApplyParkingCardOnline()

  /**
   * 是否需要物品租赁 物品转让
   */
  fun hasGoodsRentAndGoodsRelease(): Boolean = defaultImpl.hasGoodsRentAndGoodsRelease()

  /**
   * 是否使用旧的来访邀约页面
   */
  fun useOldGuestInvitation(): Boolean = defaultImpl.useOldGuestInvitation()

  /**
   * 改变首页状态栏模式（透明、黑）
   */
  fun changeIndexFragmentStatusMode(activity: Activity, appBarStatus: AppBarStateChangeListener.State) {
    defaultImpl.changeIndexFragmentStatusMode(activity, appBarStatus)
  }

  /**
   * 初始化首页右上角小红点消息提醒
   */
  fun initIndexDotMessage(context: Context, rootView: View) {
    defaultImpl.initIndexDotMessage(context, rootView)
  }

  /**
   * 初始化首页标题
   */
  fun setIndexTitle(rootView: View) {
    defaultImpl.setIndexTitle(rootView)
  }

  /**
   * 处理首页消息提醒
   */
  fun checkIndexMessage(context: Context, rootView: View) {
    defaultImpl.checkIndexMessage(context, rootView)
  }

  /**
   * 创建首页Banner
   */
  fun initIndexBanner(
    context: Context,
    banner: Banner<*, *>,
    bannerDatas: ArrayList<BannerInfoEntity>
  ): BannerAdapter<BannerInfoEntity, BannerViewHolder> {
    // The adapter built by defaultImpl for this banner and data list is returned as is; this
    // interface neither attaches nor changes it.
    return defaultImpl.initIndexBanner(context, banner, bannerDatas)
  }

  /**
   * 初始化首页通知板块
   */
  fun initIndexNotice(
    context: Context,
    rootView: View,
    indexVm: IndexVm,
    owner: LifecycleOwner,
    useNet: Boolean,
    useCache: Boolean
  ) {
    // useNet and useCache are passed through unchanged, so whether data comes from the network,
    // the cache or both is decided entirely by the implementation.
    defaultImpl.initIndexNotice(context, rootView, indexVm, owner, useNet, useCache)
  }

  /**
   * 初始化首页天气
   */
  fun initIndexWeather(
    context: Context,
    rootView: View,
    weatherVm: WeatherVm,
    owner: LifecycleOwner
  ) {
    // The LifecycleOwner is handed over together with the view model; this interface does no
    // observing of its own.
    defaultImpl.initIndexWeather(context, rootView, weatherVm, owner)
  }

  fun topBgColorSwitchListener(
    context: Context,
    ablIndex: AppBarLayout,
    banner: Banner<*, *>,
    rootView: View,
    dataList: List<BannerInfoEntity>
  ) {
    defaultImpl.topBgColorSwitchListener(context, ablIndex, banner, rootView, dataList)
  }

  fun resetTopBgColor(
    context: Context,
    rootView: View,
    dataList: List<BannerInfoEntity>,
    defaultColor: Int
  ) {
    defaultImpl.resetTopBgColor(context, rootView, dataList, defaultColor)
  }

  /** >>>>>>>>> 通用 >>>>>>>>> **/

  /**
   * 接收 EventBus 消息
   */
  fun receiveEventBus(event: BaseEvent<Any>) {
    // Every event is forwarded without any filtering by type here.
    defaultImpl.receiveEventBus(event)
  }

  /**
   * 是否展示停车发票业务
   */
  fun showParkingInvoice(): Boolean = defaultImpl.showParkingInvoice()

  /**
   * 是否显示反馈和投诉记录
   */
  fun showFeedBackRecord(): Boolean = defaultImpl.showFeedBackRecord()

  /**
   * @return 是否使用动态 Tabbar
   */
  fun dynamicTabbar(): Boolean = defaultImpl.dynamicTabbar()

  /**
   * @return 是否使用 Tabbar 动画
   */
  fun mainTabbarAnimation(): Boolean = defaultImpl.mainTabbarAnimation()

  /**
   * 路由跳转
   */
  fun routerJump(context: Context, jumpCode: Int, jumpEntity: JumpEntity) {
    defaultImpl.routerJump(context, jumpCode, jumpEntity)
  }

  /**
   * 展示停车缴费待处理提醒
   */
  fun showParkingHandleTip(): Boolean = defaultImpl.showParkingHandleTip()

  /**
   * 页面视图创建后的回调
   */
  fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    defaultImpl.onViewCreated(view, savedInstanceState)
  }

  /**
   * 检查是否还有推送消息
   */
  fun checkHasMorePushMessage(context: Context) {
    defaultImpl.checkHasMorePushMessage(context)
  }

  /**
   * 是否是定制版
   */
  fun isYlh(): Boolean = defaultImpl.isYlh()

  fun destroy() {
    views.clear()
  }

  object Initializer {
    /**
     * This calls the top-level factory function FeatureConfigService(), not a constructor, so each
     * call re-runs the lookup of host, then route, then default.
     */
    fun getFrom(): FeatureConfigService = FeatureConfigService()
  }
}
