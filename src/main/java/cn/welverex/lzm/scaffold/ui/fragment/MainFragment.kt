/*
 * Runs the main tab screen: a CustomViewPager of pages under a RecyclerView tab bar whose tabs
 * come from MainVm. setup maps each known page id to a lazily created fragment and hands the pager
 * adapter a shared list. It then observes the tab list and, on success, sizes the bar, fills
 * TabbarAdapter and rebuilds that list from the map, so each page is only built when the pager
 * first asks for it. TabbarAdapter gets this fragment as its (Int, Int) -> Unit callback, and
 * invoke moves the pager. EventBus events, goHome and goMine pick a tab or set red dots by finding
 * a page id in the tab adapter's list.
 */
package cn.welverex.lzm.scaffold.ui.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.ui.fragment.BaseMainFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.widget.CustomViewPager
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.DotChangedEvt
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.scaffold.adapter.TabbarAdapter
import cn.welverex.lzm.scaffold.data.bean.TabItemInfo
import cn.welverex.lzm.scaffold.ui.vm.MainVm

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页
 */
class MainFragment : BaseMainFragment(R.layout.fragment_main), (Int, Int) -> Unit {
    private val hostHelper: HostHelper? by lazy {
        createHostHelper()
    }

    /**
     * Set while the fragment is being built, so reading it forces hostHelper's lazy right away;
     * the update route is used when no host helper exists or it gives no path.
     */
    private val userCenterRouterPath: String = hostHelper?.userCenterRouterPath() ?: "/scaffold/update"
    private lateinit var fragmentAdapter: PagerFragmentAdapter
    private lateinit var mainVm: MainVm
    /**
     * Keyed by TabItemInfo page id; each entry is a Lazy so its router lookup runs only when the
     * pager first reads that page.
     */
    private val fragmentMap: HashMap<Int, Lazy<BaseFragment?>> = HashMap()

    /**
     * The first read attaches the adapter to mainTabBar through requireView, so it must not happen
     * before the view exists.
     */
    private val tabAdapter by lazy {
        TabbarAdapter(requireContext(), this).apply { requireView().findViewById<RecyclerView>(R.id.mainTabBar).adapter = this }
    }

    private fun initMap() {
        val indexFragment = lazy {
            createIndexFragment() // 首页
        }

        val mallFragment = lazy {
            // The hard cast throws if the route gives something that is not a BaseFragment, while
            // the discovery entry below uses as? and yields null instead.
            requireActivity()?.run {
                ARouterUtil.getARouter().build("/ec/index").apply {
                    withInt("mall_type", 2)
                }.navigation(this) as BaseFragment?
            }
        }  // 商城

        val discoveryFragment = lazy {
            requireActivity()?.run {
                ARouterUtil.getARouter().build("/discovery/DiscoveryFragment").also {
                    it.withString("url", null)
                }.navigation(this) as? BaseFragment
            }
        }  // 发现

        val mineFragment = lazy {
            ARouterUtil.navigation(userCenterRouterPath) as BaseFragment?
        } // 个人中心

        val h5Fragment = lazy {
            requireActivity()?.run {
                ARouterUtil.getARouter().build("/web/WebViewFragment")
                        .withSerializable("web_param", WebParam())
                        .navigation(this) as BaseFragment?
            }

        } // h5页面

        val serviceFragment = lazy {
            requireContext()?.run {
                ARouterUtil.getARouter().build("/pservice/PlatformServiceFragment")
                        .withString("custom_title", "服务")
                        .withBoolean("hide_back", true)
                        .navigation(this) as BaseFragment?
            }
        } // 服务

        val entranceFragment = lazy {
            requireContext()?.run {
                ARouterUtil.getARouter().build("/entrance/EntranceGuardFragment")
                        .withBoolean("hide_back", true)
                        .navigation(this) as BaseFragment?
            }
        } // 门禁

        // Page ids missing from this map fall back to the update page in initFragments.
        fragmentMap[TabItemInfo.PAGE_ID_HOME] = indexFragment
        fragmentMap[TabItemInfo.PAGE_ID_MALL] = mallFragment
        fragmentMap[TabItemInfo.PAGE_ID_DISCOVERY] = discoveryFragment
        fragmentMap[TabItemInfo.PAGE_ID_MINE] = mineFragment
        fragmentMap[TabItemInfo.PAGE_ID_SERVICE] = serviceFragment
        fragmentMap[TabItemInfo.PAGE_ID_ENTRANCE] = entranceFragment
        fragmentMap[TabItemInfo.PAGE_ID_H5] = h5Fragment
    }

    private fun getUpdateFragment(): BaseFragment {
        return ARouterUtil.navigation("/scaffold/update") as BaseFragment
    }

    override fun setup() {
        mainVm = ViewModelProviders.of(this).get(MainVm::class.java)
        initMap()
        requireView().findViewById<CustomViewPager>(R.id.mainContent).scanScroll = false
        // Keeps up to three pages on each side of the current one attached, so switching between
        // nearby tabs does not rebuild them.
        requireView().findViewById<CustomViewPager>(R.id.mainContent).offscreenPageLimit = 3
        // The adapter holds the same fragments list object, so the later clear and add in
        // initFragments reach it, but only once notifyDataSetChanged is called.
        fragmentAdapter = PagerFragmentAdapter(childFragmentManager, fragments)
        requireView().findViewById<CustomViewPager>(R.id.mainContent).adapter = fragmentAdapter
        // Dynamic tabs are asked for only when the feature config service can be found and its
        // dynamicTabbar() returns true.
        val useDynamic = (ARouterUtil.navigation("/common_service/feature_config") as? FeatureConfigService)?.dynamicTabbar()
                ?: false
        mainVm.getTabbars(useDynamic).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    it.data?.run {
                        // A null or empty tab list leaves the current tabs and pages as they are.
                        if (!tabs.isNullOrEmpty()) {
                            requireView().findViewById<RecyclerView>(R.id.mainTabBar)
                                    .layoutManager = GridLayoutManager(requireContext(), tabs.size)
                            tabAdapter.refreshData(tabs, titleColor)
                            initFragments(tabs)
                        }
                    }
                }
            }
        })
    }

    private val fragments = ArrayList<Lazy<BaseFragment?>>()

    private fun initFragments(tabinfos: List<TabItemInfo>) {
        fragments.clear()
        tabinfos.forEach {
            // For tabs with ids HOME, MINE and an unmapped id, the list gets three entries and the
            // third builds the update page. A page id listed twice shares one Lazy and so one
            // fragment instance.
            fragments.add(fragmentMap[it.pageId] ?: lazy { getUpdateFragment() })
        }
        // This makes the pager call getItemPosition for each attached page to decide whether it
        // stays.
        fragmentAdapter.notifyDataSetChanged()
    }

    /**
     * pageId is not used; the tab index works as the pager index because both lists are built from
     * the same tabs in the same order.
     */
    override fun invoke(position: Int, pageId: Int) {
        requireView().findViewById<CustomViewPager>(R.id.mainContent).setCurrentItem(position)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDotStateChanged(evt: DotChangedEvt) {
        showMainDot()
    }

    /**
     * Only the first tab with the home page id is selected, and nothing happens when no tab has
     * that id; the selection itself is left to the tab adapter.
     */
    override fun goHome() {
        if (!isAdded) return

        val size = tabAdapter.tabinfos.size
        for (i in 0 until size) {
            val tabItemInfo = tabAdapter.tabinfos[i]
            if (tabItemInfo.pageId == TabItemInfo.PAGE_ID_HOME) {
                tabAdapter.setSelectedPosition(i)
                break
            }
        }
    }

    override fun goMine() {
        if (!isAdded) return

        val size = tabAdapter.tabinfos.size
        for (i in 0 until size) {
            val tabItemInfo = tabAdapter.tabinfos[i]
            if (tabItemInfo.pageId == TabItemInfo.PAGE_ID_MINE) {
                tabAdapter.setSelectedPosition(i)
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent<Any>) {
        if (!isAdded) return
        if ("getui" == event.action) {
            showMainDot()
        } else if ("new_comment_notify" == event.action) {
            // The payload must be an Int count; e.g. 3 shows the dot with the number 3, and 0
            // hides the dot.
            val data: Int = event.data as Int
            val size = tabAdapter.tabinfos.size
            for (i in 0 until size) {
                val tabItemInfo = tabAdapter.tabinfos[i]
                if (tabItemInfo.pageId == TabItemInfo.PAGE_ID_DISCOVERY) {
                    tabAdapter.tabinfos[i].showRedDot = data > 0
                    tabAdapter.tabinfos[i].number = data
                    // The payload string asks the adapter for a partial rebind of just the dot and
                    // number.
                    tabAdapter.notifyItemChanged(i, "refresh_dot_num")
                    break
                }
            }
        } else if ("index_show_discovery" == event.action) {
            val size = tabAdapter.tabinfos.size
            for (i in 0 until size) {
                val tabItemInfo = tabAdapter.tabinfos[i]
                if (tabItemInfo.pageId == TabItemInfo.PAGE_ID_DISCOVERY) {
                    tabAdapter.setSelectedPosition(i)
                    break
                }
            }
        }
    }

    override fun useEvent(): Boolean {
        return true
    }

    /**
     * The mine tab's dot follows PushServiceHelper.hasNewMsg with the number reset to 0, and the
     * item is fully rebound since no payload is passed.
     */
    private fun showMainDot() {
        if (!isAdded) return
        val size = tabAdapter.tabinfos.size
        for (i in 0 until size) {
            val tabItemInfo = tabAdapter.tabinfos[i]
            if (tabItemInfo.pageId == TabItemInfo.PAGE_ID_MINE) {
                tabAdapter.tabinfos[i].showRedDot = PushServiceHelper.hasNewMsg
                tabAdapter.tabinfos[i].number = 0
                tabAdapter.notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * 宿主的个性化配置（路由 "/host/IndexMenuViewHolderFactory"），没有时为 null
     */
    private fun createHostHelper(): HostHelper? {
        return ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as? HostHelper
    }

    /**
     * 首页
     */
    private fun createIndexFragment(): BaseFragment? {
        return IndexFragment()
    }

    /**
     * Pages come from the shared lazy list; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
     * page on screen is resumed.
     */
    class PagerFragmentAdapter(fm: FragmentManager, private val fragments: List<Lazy<BaseFragment?>>) : FragmentPagerAdapter(fm,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // A page whose Lazy yields null is replaced by the update route.
            return fragments[position].value ?: ARouterUtil.navigation("/scaffold/update") as Fragment
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItemPosition(`object`: Any): Int {
            // A page whose fragment is no longer in the list is removed; the others keep their
            // place, so pages that stay are not taken down and built again.
            val position = fragments.indexOfFirst { it.isInitialized() && it.value === `object` }
            return if (position >= 0) position else PagerAdapter.POSITION_NONE
        }

        override fun getItemId(position: Int): Long {
            // FragmentPagerAdapter uses this id in the tag it gives each page, so a stable
            // getFragmentId lets a page be found again after the list changes; reading value here
            // creates the fragment if needed, and a null page falls back to the position-based id.
            return fragments[position].value?.getFragmentId() ?: return super.getItemId(position)
        }

    }
}
