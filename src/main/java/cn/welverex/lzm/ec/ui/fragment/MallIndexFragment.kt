/*
 * Builds the mall home screen: a two-column grid of top groups, a banner carousel with a page
 * counter, and a tab indicator over a pager of recommended groups, with pull-to-refresh. loadData
 * observes the view model's index result; on success onData fills the grid and initPageGroup fills
 * the pager, and only then does loadBanner fetch banners. pageGroup and bannerData are single
 * lists shared with their adapters, so both are cleared and refilled in place rather than
 * replaced. An EventBus subscriber, live between onCreateView and onDestroyView, updates the cart
 * badge and plays the add-to-cart animation, while setCartNum reads the count off the main thread
 * and posts it back.
 */
package cn.welverex.lzm.ec.ui.fragment

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.adapter.EcBannerAdapter
import cn.welverex.lzm.ec.adapter.MallIndexMagicAdapter
import cn.welverex.lzm.ec.adapter.MallIndexPagerAdapter
import cn.welverex.lzm.ec.adapter.MallIndexTopAdapter
import cn.welverex.lzm.ec.data.ChangeGoodsNumEvt
import cn.welverex.lzm.ec.data.bean.IndexGroup
import cn.welverex.lzm.ec.data.bean.MallIndexAggregation
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.ui.GoodsShoppingCartAty
import cn.welverex.lzm.ec.ui.vm.EcIndexVm
import cn.welverex.lzm.ec.ui.weidge.shopCartDrawable
import cn.welverex.lzm.ec.utils.ShopCartUtil

import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.listener.OnPageChangeListener

import kotlinx.android.synthetic.main.ec_fragment_mall_index.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/ec/index")
class MallIndexFragment : LateInitFragment() {

    companion object {
        /**
         * The flag is stored under "ec_mall_index_can_back", which initView reads to decide
         * whether the back button shows and how the title is aligned.
         */
        fun getInstance(canBack: Boolean): MallIndexFragment {
            val fragment = MallIndexFragment()
            val bundle = Bundle()
            bundle.putBoolean("ec_mall_index_can_back", canBack)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var bannerAdapter: EcBannerAdapter

    private var topAdapter: MallIndexTopAdapter? = null
    /**
     * Created on first use in initPageGroup and keeps a reference to pageGroup, so pageGroup must
     * be mutated in place; assigning a new list would leave the adapter on the old one.
     */
    private val pageAdapter: MallIndexPagerAdapter by lazy { MallIndexPagerAdapter(childFragmentManager, pageGroup) }
    private var pageGroup: MutableList<IndexGroup> = mutableListOf()
    /**
     * The first access, from initPageGroup, builds the indicator adapter over vpIndex and
     * pageGroup and attaches this navigator to magicIndicator, so the view must already exist.
     */
    private val magicNavigator: CommonNavigator by lazy {
        CommonNavigator(requireContext()).apply {
            scrollPivotX = 0.65f
            adapter = MallIndexMagicAdapter(vpIndex, pageGroup)
            magicIndicator.setNavigator(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ec_fragment_mall_index
    }

    override fun loadData() {
        // Pull-to-refresh calls this again, so the refresh header is finished on both success and
        // failure; loading states reach the empty else branch and change nothing.
        vm.loadMallIndex().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    it.data?.let { list ->
                        showContent()
                        onData(list)
                        loadBanner()
                    }
                    // finishRefresh runs only when isShowContent is true.
                    if (isShowContent) {
                        srlMallIndex.finishRefresh()
                    }
                }
                ResourceState.Failure -> {
                    showError()
                    if (isShowContent) {
                        srlMallIndex.finishRefresh()
                    }
                }
                else -> {
                }
            }
        })
    }

    private val bannerData = ArrayList<BannerInfoEntity>()

    /**
     * Clears and refills bannerData in place because bannerAdapter was built over that same list.
     * The counter resets to the first page, so 3 banners show "1/3". The counter shows only for
     * more than one banner, and the banner area is hidden when the list is empty. On failure the
     * previous banners, if any, stay visible.
     */
    private fun loadBanner() {
        vm.loadMallIndexBanner().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    it.data?.let { list ->
                        bannerData.clear()
                        if (list.isNotEmpty()) {
                            bannerData.addAll(list)
                        }
                        btnBannerPage.text = "1/${bannerData.size}"
                        bannerAdapter.notifyDataSetChanged()
                    }
                    ViewUtil.showView(btnBannerPage, bannerData.size > 1)
                    ViewUtil.showView(clBanner, bannerData.isNotEmpty())
                }
                ResourceState.Failure -> {
                    ViewUtil.showView(clBanner, bannerData.isNotEmpty())
                }
                else -> {

                }
            }
        })
    }

    private fun onData(mallIndexAggregation: MallIndexAggregation) {
        // The grid is hidden when mallTopGroups is null or empty, and a new adapter is built on
        // every load.
        ViewUtil.showView(rvTop, !(mallIndexAggregation.mallTopGroups == null || mallIndexAggregation.mallTopGroups!!.isEmpty()))
        topAdapter = MallIndexTopAdapter(requireActivity(), mallIndexAggregation.mallTopGroups)
        rvTop.adapter = topAdapter
        initPageGroup(mallIndexAggregation)

    }

    private fun initPageGroup(mallIndexAggregation: MallIndexAggregation) {
        pageGroup.clear()
        if (!(mallIndexAggregation.mallRecommendGroups == null || mallIndexAggregation.mallRecommendGroups!!.isEmpty())) {
            pageGroup.addAll(mallIndexAggregation.mallRecommendGroups!!)
        }

        // The pager adapter is set once; later loads only notify it. The indicator is bound to the
        // pager only on that first load, so repeated refreshes do not bind it again.
        val firstLoad = vpIndex.adapter == null
        if (firstLoad) {
            vpIndex.adapter = pageAdapter
        } else {
            pageAdapter.notifyDataSetChanged()
        }
        // On the first load this access also creates the lazy navigator and attaches it to
        // magicIndicator.
        magicNavigator.notifyDataSetChanged()
        if (firstLoad) {
            ViewPagerHelper.bind(magicIndicator, vpIndex)
        }
    }

    override fun initView() {
        // When canBack is true the back button shows and the title is centered; when it is false
        // or the arguments are missing, the button is gone and the title is only vertically
        // centered.
        if (arguments?.getBoolean("ec_mall_index_can_back") == true) {
            btnBack.visibility = View.VISIBLE
            tvTitle.gravity = Gravity.CENTER
        } else {
            btnBack.visibility = View.GONE
            tvTitle.gravity = Gravity.CENTER_VERTICAL
        }
        QMUIStatusBarHelper.translucent(requireActivity())
        QMUIStatusBarHelper.setStatusBarLightMode(requireActivity())
        rvTop.layoutManager = GridLayoutManager(requireContext(), 2)
        rvTop.addItemDecoration(MallIndexTopAdapter.ItemDecoration())

        // bannerAdapter is lateinit and loadBanner notifies it, so initBanner must have run before
        // any banner result arrives.
        initBanner()
        initRefreshLayout()
        setCartNum()

        //触发统计
        vpIndex.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
            // Reports the selected group's groupId for statistics; a null group list, group or id
            // sends nothing.
            override fun onPageSelected(position: Int) {
                pageAdapter.groups?.let { groups ->
                    groups[position]?.groupId?.let {
                        EventCollectUtil.onEventValue(context, "mall_index_group", it)
                    }
                }
            }
        })

        btnBack.onClick { requireActivity().finish() }
        ivShoppingCart.onClick {
            GoodsShoppingCartAty.lunch(requireActivity())
        }
    }

    private fun initBanner() {
        bannerAdapter = EcBannerAdapter(bannerData, requireActivity())
        bannerAdapter.setOnBannerListener(object : OnBannerListener<BannerInfoEntity> {
            override fun OnBannerClick(data: BannerInfoEntity?, position: Int) {
                val entity = data as BannerInfoEntity
                // A click first records an ad event with the banner id, then routes according to
                // the banner entity.
                EventCollectUtil.onAdEvent(context, "mall_index_slide_ad", entity.id)
                RouterJumpUtil.onBannerJump(requireActivity(), entity)
            }
        })
        bannerIndex.setIntercept(false)
        bannerIndex.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                // position is zero-based, so the second of four banners shows "2/4".
                val data = position + 1
                btnBannerPage.text = "$data/${bannerData.size}"
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
        })

        requireView().findViewById<Banner<BannerInfoEntity, EcBannerAdapter>>(R.id.bannerIndex).setAdapter(bannerAdapter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registering here and unregistering in onDestroyView limits event delivery to the time
        // the view exists, since the handler touches views.
        EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private val vm: EcIndexVm by lazy { ViewModelProviders.of(this).get(EcIndexVm::class.java) }

    private fun initRefreshLayout() {
        srlMallIndex.setRefreshHeader(LzmRefreshHeader(requireContext()))
        // Multiplying by 1f turns the constant into the Float the layout expects.
        srlMallIndex.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT * 1f)
        srlMallIndex.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refresh: RefreshLayout) {
                loadData()
            }
        })
        // Only pull-down refresh is used; there is no paging.
        srlMallIndex.setEnableLoadMore(false)
    }

    override fun onResume() {
        super.onResume()
        QMUIStatusBarHelper.setStatusBarLightMode(requireActivity())
        // The count may have changed on another screen, so it is re-read on every resume once
        // content is shown.
        if (isShowContent) {
            setCartNum()
        }
    }


    //更新商品数量
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeGoodsNum(evt: BaseEvent<ChangeGoodsNumEvt>) {
        // Events with other actions, or those arriving before the content view is shown, are
        // ignored.
        if (evt.action != "goods_num_change") {
            return
        }
        if (!rootView.contentViewShowed) {
            return
        }
        evt.data?.let {
            // Both sources refresh the badge; other sources skip the count update but can still
            // animate.
            when (it.from) {
                ChangeGoodsNumEvt.FROM_ACTIVITY -> setCartNum()
                ChangeGoodsNumEvt.FROM_CHART_DIALOG -> setCartNum()
            }
            // The fly-to-cart animation runs only while the fragment is at least STARTED.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                return
            }
            // A source view takes priority over coordinates; with neither, no animation plays.
            if (it.addView != null) {
                val view = it.addView
                ShopCartUtil.animate(requireActivity(), view, ivShoppingCart, shopCartDrawable)
            } else if (it.x != null && it.y != null) {
                ShopCartUtil.animate(requireActivity(), ivShoppingCart, shopCartDrawable, it.x!!, it.y!!)
            }
        }

    }

    /**
     * The coroutine runs in GlobalScope on the default dispatcher, so the database count is read
     * off the main thread. contentViewShowed is checked again on the main thread before the badge
     * is touched, because the view state can change while the query runs.
     */
    private fun setCartNum() = GlobalScope.launch {
        if (!rootView.contentViewShowed) {
            return@launch
        }
        val num = ShopCartItemDb.findAllGoodsCount()
        launch(Dispatchers.Main.immediate) {
            if (!rootView.contentViewShowed) {
                return@launch
            }
            ivShoppingCart.setTipsCount(num)
        }
    }
}
