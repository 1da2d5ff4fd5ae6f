/*
 * Shows a bottom dialog that loads repair types through PropertyVm and lets the user pick one from
 * two tabbed pages. The root MultipleStatusLayout starts in its loading state and calls loadData,
 * whose observer parses the response's "options" entry into RepairTypeBean objects and hands them
 * to showItem. showItem shows the error view for a null list; otherwise it splits the items by
 * type into a public-area page (type 1) and an enterprise page (type 2) inside a ViewPager with a
 * MagicIndicator tab strip. A pick on either page goes to the listener stored by the
 * three-argument show, and then the dialog closes.
 */
package cn.welverex.lzm.property.ui.dialog

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.RepairTypeBean
import cn.welverex.lzm.property.ui.fragment.RepairTypeFragment
import cn.welverex.lzm.property.ui.vm.PropertyVm
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import java.util.ArrayList
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 申请物业维修
 */
class SelectPropertyRepairDialog : MyBottomDialog() {
    /**
     * Scoped to this dialog through ViewModelProviders.of(this), so the ViewModel is tied to this
     * fragment rather than its activity.
     */
    private val propertyVm by lazy {
        ViewModelProviders.of(this).get(PropertyVm::class.java)
    }

    private val gson by lazy {
        Gson()
    }

    /**
     * Holds the last non-null list passed to showItem; it stays null when loading or parsing
     * fails.
     */
    private var items: List<RepairTypeBean>? = null
    /**
     * Set only by show(manager, tag, listener); if the dialog is opened with the plain show, this
     * stays null and a pick only dismisses the dialog.
     */
    private var listener: ((RepairTypeBean) -> Unit)? = null


    /**
     * Built lazily on first access from onCreateView; it registers initView and loadData as
     * callbacks and starts in the loading state.
     */
    private val rootView: MultipleStatusLayout by lazy {
        MultipleStatusLayout(requireContext()).apply {
            setContentViewLayoutId(R.layout.dialog_property_repair)
            this.useDefaultLoadingView(requireContext())
            this.useDefaultErrorView(requireContext())
            setInitView { initView() }
            setLoadData { loadData() }
            setBackgroundResource(R.drawable.bg_home_scrollview)
            showLoading(true, 0L, true, true)
        }
    }


    /**
     * onCreateView returns rootView itself, so -1 is returned here in place of a layout resource.
     */
    override fun getLayoutId(): Int {
        return -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return rootView
    }

    private fun initView() {

    }


    /**
     * The dialog is the lifecycle owner; only Success and Failure are handled, and any other state
     * leaves the current view unchanged.
     */
    private fun loadData() {
        // 加载维修类型
        propertyVm.loadRepairItem().observe(this, Observer { resource ->
            if (resource.state == ResourceState.Success) {
                var list: List<RepairTypeBean>? = null
                try {
                    // The "options" value is serialized back to JSON and parsed as
                    // List<RepairTypeBean>, turning Gson's generic form into beans; a missing key
                    // becomes an empty string, which is not a JSON array.
                    list = gson.fromJson(
                            gson.toJson(resource.data?.get("options") ?: ""),
                            object : TypeToken<List<RepairTypeBean>>() {}.type
                    )
                } catch (e: Exception) {
                    // Any parse exception leaves list null, which showItem turns into the error
                    // view.
                    e.printStackTrace()
                }
                showItem(list)
            } else if (resource.state == ResourceState.Failure) {
                showItem(null)
            }
        })
    }

    /**
     * 显示所有维修项目
     */
    private fun showItem(items: List<RepairTypeBean>?) {
        // A null list shows the error view and returns before any pager is built; otherwise the
        // list is stored and setup continues.
        this.items = items ?: run {
            rootView.showError()
            return
        }

        rootView.showContent()

        val commonFragments = ArrayList<RepairTypeFragment>()
        // 公共区域报修
        val commonItems = ArrayList<RepairTypeBean>()
        val enterpriseItems = ArrayList<RepairTypeBean>()
        // Items of type 1 or 2 are kept and other types are dropped; for example, types [1, 2, 1,
        // 3] give two public-area items and one enterprise item.
        items.forEach {
            if (it.type == 1) {
                commonItems.add(it)
            } else if (it.type == 2) {
                enterpriseItems.add(it)
            }
        }

        // Both pages use the same callback, which reports the chosen bean and then uses
        // dismissAllowingStateLoss so that closing does not throw if the state has already been
        // saved.
        val commonFragment = RepairTypeFragment(commonItems, "公共区域报修") {
            listener?.invoke(it)
            dismissAllowingStateLoss()
        }

        // 企业报修
        val enterpriseFragment = RepairTypeFragment(enterpriseItems, "企业报修") {
            listener?.invoke(it)
            dismissAllowingStateLoss()
        }

        commonFragments.add(commonFragment)
        commonFragments.add(enterpriseFragment)

        // childFragmentManager makes the pages children of this dialog; the order they were added
        // sets the tab order, public area first.
        adapter = RepairFragmentAdapter(childFragmentManager, commonFragments)

        // view!! assumes the dialog's view has already been created and throws if it has not.
        val viewPager = view!!.findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = adapter

        val commonNavigator = CommonNavigator(context)
        commonNavigator.scrollPivotX = 0.65f

        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.setColors(ContextCompat.getColor(context, cn.welverex.lzm.property.R.color.c1))
                indicator.lineWidth = QMUIDisplayHelper.dp2px(context, 34).toFloat()
                indicator.lineHeight = QMUIDisplayHelper.dp2px(context, 2).toFloat()
                indicator.roundRadius = QMUIDisplayHelper.dp2px(context, 1).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val pagerTitleView = PagerTitleView(context)
                // Each tab title comes from the adapter's fragment at the same index, and getCount
                // follows adapter.count, so there is one tab per page.
                pagerTitleView.text = adapter?.getItem(index)?.title ?: ""
                pagerTitleView.normalColor = ContextCompat.getColor(context, R.color.c7)
                pagerTitleView.selectedColor = ContextCompat.getColor(context, cn.welverex.lzm.property.R.color.c1)
                pagerTitleView.textSize = 12f
                // Tapping a tab moves the pager to that page.
                pagerTitleView.setOnClickListener { view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = index }
                return pagerTitleView
            }

            override fun getCount(): Int = adapter?.count ?: 0
        }

        // Adjust mode spreads the tabs evenly across the indicator's width.
        commonNavigator.isAdjustMode = true

        val magicIndicator = view!!.findViewById<MagicIndicator>(R.id.magicIndicator)
        magicIndicator.navigator = commonNavigator
        // Binding passes the pager's scroll and selection events to the indicator, so the line and
        // the title colors follow swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    /**
     * Readable from outside but set only in showItem; it stays null until showItem receives a
     * list.
     */
    var adapter: RepairFragmentAdapter? = null
        private set


    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed and the others
     * are held at STARTED.
     */
    class RepairFragmentAdapter(fm: FragmentManager, private val fragments: List<RepairTypeFragment>) :
            FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): RepairTypeFragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }
    }

    /**
     * The listener is stored before show so that it is in place before any page can report a pick.
     */
    fun show(manager: FragmentManager, tag: String?, listener: (RepairTypeBean) -> Unit) {
        this.listener = listener
        this.show(manager, tag)
    }


    /**
     * Adds a bold typeface to the selected title and restores the normal typeface on deselect, on
     * top of the parent's color change.
     */
    class PagerTitleView(context: Context) : ColorTransitionPagerTitleView(context) {
        override fun onSelected(index: Int, totalCount: Int) {
            super.onSelected(index, totalCount)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }

        override fun onDeselected(index: Int, totalCount: Int) {
            super.onDeselected(index, totalCount)
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }
}
