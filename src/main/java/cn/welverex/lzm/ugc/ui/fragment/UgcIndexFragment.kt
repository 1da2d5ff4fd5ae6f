/*
 * Builds the community home. setup connects a ViewPager holding the square and headlines pages to
 * UgcTabLayout. The unread-reply count is reloaded on every resume and on each square refresh.
 * Each successful count is passed to the tab bar's newMsg and posted on EventBus. Tapping the
 * notice opens MineCommentActivity by its route.
 */
package cn.welverex.lzm.ugc.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.view.OnTabItemClickListener
import cn.welverex.lzm.ugc.view.UgcTabLayout
import com.alibaba.android.arouter.facade.annotation.Route
import org.greenrobot.eventbus.EventBus

/**
 * 发现(社区)首页: "广场" 与 "头条" 两页, 顶部标签栏显示新评论数, 点它进入回复消息。
 * 作为主页的 "发现" 标签时不显示返回键; [UgcIndexAty] 里以 showBack = true 使用。
 */
@Route(path = "/discovery/DiscoveryFragment")
class UgcIndexFragment @JvmOverloads constructor(showBack: Boolean = false) : BaseFragment() {

    init {
        // The showBack flag travels in the arguments bundle under KEY_SHOW_BACK; setup reads it
        // and falls back to false.
        arguments = Bundle().apply { putBoolean(KEY_SHOW_BACK, showBack) }
    }

    private val ugcVm: UgcVm by lazy { ViewModelProviders.of(this).get(UgcVm::class.java) }
    private val squareFragment by lazy { SquareFragment() }
    private val headlinesFragment by lazy { HeadlinesFragment() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.ugc_fragment_ugc_index, container, false)

    override fun setup() {
        val fragments = listOf<Fragment>(squareFragment, headlinesFragment)
        val viewPager = requireView().findViewById<ViewPager>(R.id.vpUgc)
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = fragments[position]
            override fun getCount(): Int = fragments.size
        }
        val tabLayout = requireView().findViewById<UgcTabLayout>(R.id.ugcTabLayout)
        tabLayout.setViewPager(viewPager)
        tabLayout.showBack(arguments?.getBoolean(KEY_SHOW_BACK) ?: false)
        tabLayout.setOnTabItemClickListener(object : OnTabItemClickListener {
            override fun onShouldScroll(position: Int) {
                // Position 0 is the square page; every other position scrolls the headlines page.
                if (position == 0) squareFragment.scrollToTop() else headlinesFragment.scrollToTop()
            }
        })
        requireView().findViewById<TextView>(R.id.unread_msg_notify_tv).setOnClickListener {
            // Opens the reply list, which marks the messages read when it opens.
            ARouterUtil.navigation(context, "/discovery/MineCommentActivity")
        }
        squareFragment.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                loadUnReadMsg()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume updates the count after returning from the reply list.
        loadUnReadMsg()
    }

    /** 新评论数: 显示在标签栏, 并告诉主页的 "发现" 标签 */
    private fun loadUnReadMsg() {
        ugcVm.loadUnReadMsg().observe(viewLifecycleOwner, Observer { resource ->
            if (resource.state == ResourceState.Success) {
                // Null data or a missing key gives 0, so the tab bar and the event still receive a
                // number.
                val count = resource.data?.get(KEY_UNREAD_NUM) ?: 0
                view?.findViewById<UgcTabLayout>(R.id.ugcTabLayout)?.newMsg(count)
                // Posted on every successful load, including a count of 0.
                EventBus.getDefault().post(BaseEvent("new_comment_notify", count))
            }
        })
    }

    companion object {
        private const val KEY_SHOW_BACK = "show_back"
        /** 未读消息数在返回 map 里的键 */
        const val KEY_UNREAD_NUM = "unReadNum"
    }
}
