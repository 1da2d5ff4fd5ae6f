/*
 * Shows the home screen: a banner carousel whose top background colour follows the banners, a menu
 * list and a pull-to-refresh container, with most view work handed to a FeatureConfigService
 * instance. initView builds the banner adapter, the app-bar listener and the refresh header, then
 * calls resume. loadData observes two view-model streams: the banner stream reads a colour from
 * each image URL, and the menu stream fills rvIndex and ends the refresh. The bannerDatas list is
 * shared with the service and the adapter, so it is refilled in place. Methods annotated for
 * EventBus on the main thread can trigger a reload or a message check.
 */
package cn.welverex.lzm.scaffold.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.adapter.BannerViewHolder
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.listener.AppBarStateChangeListener
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.connector.weather.WeatherVm
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.scaffold.ui.MainActivity
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.youth.banner.adapter.BannerAdapter
import kotlinx.android.synthetic.main.fragment_index.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IndexFragment : LateInitFragment() {

    companion object {
        /**
         * Marker searched for inside a banner's imageUrl; everything after it, up to the end of
         * the URL, is parsed as a colour, so a URL ending "lzmBgColor=#FF3366" yields
         * Color.parseColor("#FF3366").
         */
        private const val BANNER_BG_COLOR_TAG = "lzmBgColor="
    }

    /**
     * Created by the service in initView and null before that, so a banner result that arrives
     * earlier skips notifyDataSetChanged through the safe call.
     */
    private var commonBannerAdapter: BannerAdapter<BannerInfoEntity, BannerViewHolder>?= null

    private val indexVm:IndexVm by lazy {ViewModelProviders.of(this).get(IndexVm::class.java)}
    private val weatherVm:WeatherVm by lazy {ViewModelProviders.of(this).get(WeatherVm::class.java)}

    private val featureConfigService: FeatureConfigService by lazy { FeatureConfigService() }

    /**
     * The same list object is handed to the adapter and to the background-switch listener; it is
     * cleared and refilled, never reassigned, so both keep reading the current banners.
     */
    private val bannerDatas = ArrayList<BannerInfoEntity>()

    /**
     * Lazy because requireContext needs an attached fragment; used for any banner whose URL has no
     * colour tag or one that fails to parse.
     */
    private val defaultTopBgColor: Int by lazy { ContextCompat.getColor(requireContext(), R.color.c1) }
    /**
     * Last state reported by the app-bar offset listener, starting at IDLE; every changeStatusMode
     * call passes it on.
     */
    private var appBarStatus: AppBarStateChangeListener.State = AppBarStateChangeListener.State.IDLE

    override fun getLayoutId(): Int {
        return R.layout.fragment_index
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        featureConfigService.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The list and the banner playback are resumed only while content is shown, not while the
        // loading or error view is up; onPause uses the same guard.
        if(isShowContent){
            rvIndex.resume()
            bannerIndex.start()
        }
    }

    override fun onPause() {
        super.onPause()
        if(isShowContent){
            rvIndex.pause()
            bannerIndex.stop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        featureConfigService.destroy()
    }

    override fun resume() {
        changeStatusMode()
        featureConfigService.checkIndexMessage(requireContext(), rootView)
        featureConfigService.initIndexWeather(requireContext(), rootView, weatherVm, this)
        featureConfigService.checkHasMorePushMessage(requireContext())
    }

    override fun loadData() {
        // The default load allows both network and cache, while pull-to-refresh passes useCache as
        // false.
        loadData(true, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(evt:String){
        // Only this exact string triggers a reload; any other String event is ignored.
        if("home_icon_refresh"==evt)
            loadData()
    }

    private fun loadData(useNet:Boolean, useCache:Boolean){
        changeStatusMode()

        //banner 数据
        indexVm.getTopBanner(1, useNet, useCache).observe(this, Observer {
            if(ResourceState.Success == it.state){
                showContent()

                it.data?.forEach {entity:BannerInfoEntity ->
                    val bannerColorTagIndex = entity.imageUrl.indexOf(BANNER_BG_COLOR_TAG)
                    // indexOf returns -1 when the tag is absent, which selects the default colour.
                    val bgColor:Int = if(bannerColorTagIndex>=0){
                        try {
                            // Text after the tag that is not a colour makes parseColor throw, and
                            // the catch falls back to the default colour.
                            Color.parseColor(entity.imageUrl.substring(bannerColorTagIndex + BANNER_BG_COLOR_TAG.length, entity.imageUrl.length))
                        }catch (e:Exception){
                            e.printStackTrace()
                            defaultTopBgColor
                        }
                    }else{
                        defaultTopBgColor
                    }
                    entity.bgColor = bgColor
                }
                bannerDatas.clear()
                bannerDatas.addAll(it.data!!)

                commonBannerAdapter?.notifyDataSetChanged()
                featureConfigService.resetTopBgColor(requireContext(), rootView, bannerDatas, defaultTopBgColor)

                if(bannerDatas.size > 1){
                    bannerIndex.setCurrentItem(1, false)
                }
            }else if(ResourceState.Failure == it.state){
                showError()
            }
        })

        //菜单数据
        indexVm.getIndexMenus(useNet, useCache).observe(this, Observer {
            if(ResourceState.Success == it.state){
                showContent()

                // finishRefresh is called on both success and failure, so the refresh header stops
                // either way.
                smart_refresh_layout.finishRefresh()

                // Menus come from the "list" key of the returned map; if that key is missing,
                // rvIndex keeps its previous data.
                val menus = it.data!!["list"]
                if(null != menus){
                    rvIndex.initData(indexVm, this, menus)
                }

                featureConfigService.initIndexDotMessage(requireContext(), rootView)
                featureConfigService.initIndexNotice(requireContext(), rootView, indexVm, this, useNet, useCache)
            }else if(ResourceState.Failure == it.state){
                showError()
                smart_refresh_layout.finishRefresh()
            }
        })

        // Logs the time elapsed since MainActivity.startTime on every loadData call, including
        // pull-to-refresh reloads.
        EventCollectUtil.onEventTime(context, "app_start_time", System.currentTimeMillis() - MainActivity.startTime)
    }

    override fun initView() {
        commonBannerAdapter = featureConfigService.initIndexBanner(requireContext(), bannerIndex, bannerDatas)
        featureConfigService.topBgColorSwitchListener(requireContext(), ablIndex, bannerIndex, rootView, bannerDatas)
        bannerIndex.addBannerLifecycleObserver(this)

        featureConfigService.setIndexTitle(rootView)

        smart_refresh_layout.setEnableLoadMore(false)
        smart_refresh_layout.setRefreshHeader(LzmRefreshHeader(context!!))
        smart_refresh_layout.setRefreshFooter(ClassicsFooter(context!!))
        smart_refresh_layout.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        smart_refresh_layout.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                loadData(true, false)
            }
        })

        ablIndex.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarStateChangeListener.State?) {
                // A null state is stored as IDLE.
                appBarStatus = state ?: AppBarStateChangeListener.State.IDLE
                changeStatusMode()
            }
        })

        // Runs after the listeners and views are set up, so the status mode, messages and weather
        // start from a built layout.
        resume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent<Any>) {
        // The message check touches rootView, so it is skipped once onDestroyView is set, but
        // every event is still forwarded to the service.
        if ("getui" == event.action && !onDestroyView) {
            featureConfigService.checkIndexMessage(requireContext(), rootView)
        }
        featureConfigService.receiveEventBus(event)
    }

    private fun changeStatusMode(){
        featureConfigService.changeIndexFragmentStatusMode(requireActivity(), appBarStatus)
    }

    override fun useEvent(): Boolean {
        return true
    }
}
