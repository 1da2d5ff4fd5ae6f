/*
 * Splits a menu's item views into pages of columnNum items, shows them in a ViewPager, and flips
 * between the first two pages every PAGE_DURATION milliseconds while there is more than one page.
 * bind builds the pages, sizes the pager from the first item's parent, installs MenuPageAdapter
 * and then calls start. PageTimerHandler then drives a loop. A delayed SWITCH_PAGE changes the
 * page, onPageSelected clears the queue and posts PAGE_TIME, and PAGE_TIME updates the two
 * indicator views and schedules the next SWITCH_PAGE. pause empties the queue and resume restarts
 * it, and each step checks the shared pageNum.
 */
package cn.welverex.lzm.connector.menu.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.common.util.unDisplayViewSize
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.util.addMenuItemView
import com.google.android.flexbox.FlexboxLayout
import java.lang.ref.WeakReference

/**
 * 菜单横式分页单元
 */
class MenuItemViewPager(context: Context, attr: AttributeSet? = null) :
    LinearLayout(context, attr) {

    private val viewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val mIndicatorView: View by lazy { findViewById<View>(R.id.indicator_view) }
    private val mIndicator2View: View by lazy { findViewById<View>(R.id.indicator2_view) }

    /**
     * Number of pages built by the last bind; the timer only runs when it is above one.
     */
    private var pageNum: Int = 0
    /**
     * Holds the view weakly, so messages still queued after the view is gone are dropped instead
     * of keeping it alive.
     */
    private val pageTimerHandler by lazy { PageTimerHandler(this@MenuItemViewPager) }
    //绑定、跟新数据时使用的bean
    private var bean: MenuBean? = null
    /**
     * Receives the recommend-group title of each selected page; it is set by bind and supplied by
     * the caller.
     */
    private var tvTitle: TextView? = null

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        LayoutInflater.from(context)
            .inflate(R.layout.connector_item_menu_page_horizontal_view, this, true)

        // Matches the state for page 0, where page() gives the first indicator full alpha and the
        // second 0.2.
        mIndicator2View.alpha = 0.2f

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Also fires after a user swipe, so paging by hand restarts the timer from the new
            // position.
            override fun onPageSelected(position: Int) {
                // The size check keeps get(position) in range; pages past the end of the title
                // list leave the title unchanged.
                if (bean?.isRecommendGroup == true && (bean?.recommendGroupTitle?.size
                        ?: 0) > position
                ) {
                    if (position == 0) {
                        tvTitle?.text = bean?.recommendGroupTitle?.get(position)
                    } else {
                        tvTitle?.text = bean?.recommendGroupTitle?.get(position)
                    }
                }
                if (pageNum > 1) {
                    // Dropping the pending SWITCH_PAGE first keeps only one timer chain alive;
                    // PAGE_TIME then schedules the next flip.
                    pageTimerHandler.removeCallbacksAndMessages(null)
                    pageTimerHandler.obtainMessage().apply {
                        this.what = PageTimerHandler.PAGE_TIME
                        this.arg1 = position
                    }.run { pageTimerHandler.sendMessage(this) }
                }
            }
        })

        // Keeps the neighbouring pages attached; the SWITCH_PAGE handler only moves to an index
        // below the pager's current child count.
        viewPager.offscreenPageLimit = 1
    }

    fun bind(menu: MenuBean, tvTitle: TextView) {
        this.bean = menu
        this.tvTitle = tvTitle

        val beans = mutableListOf<MenuBean>()
        // A menu that fits in one row is used as its own single page and gets no indicators; an
        // empty viewList also lands here.
        if (menu.columnNum >= menu.viewList.size) {
            beans.add(menu)//还是一页
            mIndicatorView.visibility = View.GONE
            mIndicator2View.visibility = View.GONE
        } else {
            mIndicatorView.visibility = View.VISIBLE
            mIndicator2View.visibility = View.VISIBLE
            // Ceiling division: 7 views with columnNum 3 give 1 + 2 = 3 pages.
            var realPage = if (menu.viewList.size % menu.columnNum.toInt() != 0) 1 else 0
            realPage += menu.viewList.size / menu.columnNum.toInt()
            for (page in 0 until realPage) {
                val list = mutableListOf<View>()
                for (index in 0 until menu.columnNum.toInt()) {
                    // Page 2 of that example reads realIndex 6, 7 and 8; only 6 exists, so the
                    // last page holds one view.
                    val realIndex = menu.columnNum.toInt() * page + index
                    if (realIndex < menu.viewList.size) {
                        list.add(menu.viewList[realIndex])
                    }
                }
                // Each page is a new MenuBean that carries only its slice of views and the same
                // columnNum.
                beans.add(MenuBean(viewList = list, columnNum = menu.columnNum))
            }
        }

        //按第一个子项所在布局的测量高度设置viewpager的高度
        val view = beans.takeIf { it.isNotEmpty() }?.get(0)?.viewList?.takeIf { it.isNotEmpty() }?.get(0)

        view?.run {
            // The posted block runs after bind returns; if the view has no ViewGroup parent or the
            // measured size is 0, the pager keeps its height.
            view.post {
                val childParent = view.parent
                // Uses the second element of unDisplayViewSize's result as the height.
                val displayHeight = (childParent as? ViewGroup)?.unDisplayViewSize()?.get(1) ?: 0
                if (displayHeight > 0 && viewPager.height != displayHeight) {
                    viewPager.layoutParams = viewPager.layoutParams.apply {
                        this.height =  displayHeight
                    }
                }
            }
        }

        pageNum = beans.size
        viewPager.adapter = MenuPageAdapter(beans)


        // Called last, so start sees the final pageNum and the new adapter's current item.
        start()
    }

    private fun start() {
        if (pageNum > 1) {
            pageTimerHandler.removeCallbacksAndMessages(null)
            pageTimerHandler.obtainMessage().apply {
                this.what = PageTimerHandler.SWITCH_PAGE
                // Alternates between pages 0 and 1: from page 0 the target is 1, and from any
                // other page it is 0.
                this.arg1 = if (viewPager.currentItem == 0) 1 else 0
            }.run { pageTimerHandler.sendMessageDelayed(this, PAGE_DURATION) }
        }
    }


    fun resume() {
        start()
    }

    /**
     * Cancels both the pending flip and the indicator update; the view stays on its current page
     * until resume.
     */
    fun pause() {
        pageTimerHandler.removeCallbacksAndMessages(null)
    }

    class PageTimerHandler(itemViewPager: MenuItemViewPager) : Handler(Looper.getMainLooper()) {
        private val reference: WeakReference<MenuItemViewPager> = WeakReference(itemViewPager)

        companion object {
            const val PAGE_TIME = 1//轮播设置小圆圈
            const val SWITCH_PAGE = 2//轮播切换页面
        }

        /**
         * Runs on the main looper, so it may change the pager's views directly.
         */
        override fun handleMessage(msg: Message) {
            val pager = reference.get() ?: return
            if (msg.what == PAGE_TIME) {
                page(msg.arg1)
            } else if (msg.what == SWITCH_PAGE) {
                val nextPager = msg.arg1
                // Skips the flip unless the target index is below the number of children the pager
                // currently holds.
                if (nextPager < pager.viewPager.childCount) {
                    pager.viewPager.setCurrentItem(nextPager, true)
                }
            }
        }

        private fun page(position: Int) {
            val pager = reference.get() ?: return
            if (pager.pageNum > 1) {
                pager.mIndicatorView.visibility = View.VISIBLE
                pager.mIndicator2View.visibility = View.VISIBLE

                // Page 0 lights the first indicator and targets page 1. Any other position, for
                // example 2 of three pages, lights the second and targets page 0, so the timer
                // never reaches page 2 by itself.
                var nextPager = 1
                if (position == 0) {
                    pager.mIndicatorView.alpha = 1f
                    pager.mIndicator2View.alpha = 0.2f
                } else {
                    pager.mIndicatorView.alpha = 0.2f
                    pager.mIndicator2View.alpha = 1f
                    nextPager = 0
                }
                obtainMessage().apply {
                    this.what = SWITCH_PAGE
                    this.arg1 = nextPager
                }.run { sendMessageDelayed(this, PAGE_DURATION) }
            } else {
                pager.mIndicatorView.visibility = View.GONE
                pager.mIndicator2View.visibility = View.GONE
            }
        }
    }

    class MenuPageAdapter(private val beanList: List<MenuBean>) : PagerAdapter() {
        /**
         * Pages are matched by identity, because instantiateItem returns the inflated view itself.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        override fun getPageTitle(position: Int): CharSequence = ""

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return (LayoutInflater.from(container.context).inflate(
                R.layout.connector_item_menu_page_horizontal_item_view,
                container,
                false
            ) as FlexboxLayout).also {
                container.addView(it)
                // Fills the page's FlexboxLayout from that page's MenuBean after it has been
                // attached to the container.
                it.addMenuItemView(beanList[position])
            }
        }

        /**
         * Removes the view that instantiateItem returned for this position.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (`object` as? View)?.run { container.removeView(this) }
        }

        override fun getCount(): Int = beanList.size
    }

    companion object {
        /**
         * Delay before each automatic flip, in milliseconds, including the first flip after start.
         */
        const val PAGE_DURATION = 3000L//轮播间隔
    }
}
