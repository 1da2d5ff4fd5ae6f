/*
 * Shows a looping image banner. A ViewPager holds each image, plus a copy of the last image in
 * front and a copy of the first image behind, with a row of dot indicators on top. setImagesUrl
 * (which loads the images with Coil) or setImagesRes builds the dot and page views into shared
 * lists that the inner adapter reads, and showTime then opens the pager on page 1 and attaches the
 * page listener. When scrolling stops on a copy, the page listener jumps to the matching real
 * page; it also keeps the dots and the shared currentItem in step and pauses auto-advance while
 * the user drags. startPlay posts a self-repeating task on the main looper that moves the pager
 * forward every delayTime ms, and stopPlay or detaching removes it.
 */
package cn.welverex.lzm.common.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.common.R
import coil.load
import java.util.ArrayList

class Kanner : FrameLayout {
    private var vp: ViewPager? = null
    private var ll_dot: LinearLayout? = null
    /**
     * Indicator dots, one per image, made only when there are at least two images; dot i stands
     * for real image i.
     */
    private var iv_dots: MutableList<ImageView>? = null
    /**
     * Pages the adapter serves. For n > 1 images it holds n + 2 views (a copy of the last image,
     * the n images, a copy of the first); for one image it holds just that view.
     */
    private var imageViews: MutableList<ImageView>? = null
    /**
     * Milliseconds between auto-advances; initData sets it to 5000 and nothing else in this view
     * changes it.
     */
    private var delayTime: Int = 0
    private val myHandler = Handler(Looper.getMainLooper())
    /**
     * Pager position the task advances from; it is synced to the visible page whenever scrolling
     * goes idle.
     */
    private var currentItem: Int = 0
    /**
     * False while the user drags, so the task does not move the page under their finger; it is set
     * true again when the drag settles or goes idle.
     */
    @Volatile
    private var isAutoPlay: Boolean = false
    /**
     * Aspect-ratio parts read from attributes, where -1 means unset; onMeasure reshapes the view
     * only when both weights and referTo are set.
     */
    private var widthWeight = -1
    private var heightWeight = -1
    private var indicateUnselectRsId = -1
    private var indicateSelectedRsId = -1
    private var indicateMarginBottom = -1f
    private var indicateGravity = -1
    /**
     * 0 keeps the measured width and derives the height; 1 keeps the height and derives the width.
     */
    private var referTo = -1

    /**
     * Number of real images, not counting the two copies.
     */
    private var count: Int = 0
    /**
     * Set by pause(); the task keeps rescheduling itself but does not advance the page.
     */
    private var isPaused = false
    /**
     * 是否显示下标
     */
    private var isShowDots = true

    /**
     * Runs on the main looper and reposts itself after every run, whether or not it advanced, so
     * only removeCallbacks ends the loop. With three images (pages 0..4), currentItem goes 1 to 2,
     * 2 to 3, 3 to 4, and 4 to 4 % 4 + 1 = 1.
     */
    private val task = object : Runnable {
        override fun run() {
            if (isAutoPlay && !isPaused) {
                try {
                    currentItem = currentItem % (count + 1) + 1
                    // Page 1 is reached by wrapping around from the end copy, so it is shown
                    // without a scroll animation; all other steps animate.
                    if (currentItem == 1) {
                        vp!!.setCurrentItem(currentItem, false)
                    } else {
                        vp!!.currentItem = currentItem
                    }
                } catch (ignored: Exception) {
                }

            }
            myHandler.postDelayed(this, delayTime.toLong())
        }
    }

    private val pageChangeListener = MyOnPageChangeListener()


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        initCustomAttrs(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        initCustomAttrs(context, attrs)
        initData()
    }

    private fun initCustomAttrs(
        context: Context,
        attrs: AttributeSet?
    ) {
        // Unset attributes fall back to -1, with these exceptions: the indicator drawables use the
        // common dot images, the bottom margin uses 0 and the gravity uses Gravity.RIGHT.
        val array = context.obtainStyledAttributes(attrs, R.styleable.Kanner)
        widthWeight = array.getInt(
            R.styleable.Kanner_img_width_weight,
            -1
        )
        heightWeight = array.getInt(
            R.styleable.Kanner_img_height_weight,
            -1
        )
        referTo = array.getInt(
            R.styleable.Kanner_img_refer_to,
            -1
        )
        indicateUnselectRsId = array.getResourceId(
            R.styleable.Kanner_indicate_unselect,
            -1
        )
        if (indicateUnselectRsId == -1) {
            indicateUnselectRsId = R.mipmap.common_pager_unfocus_dot
        }
        indicateSelectedRsId = array.getResourceId(
            R.styleable.Kanner_indicate_selected,
            -1
        )
        if (indicateSelectedRsId == -1) {
            indicateSelectedRsId = R.mipmap.common_pager_focus_dot
        }
        indicateMarginBottom = array.getDimension(
            R.styleable.Kanner_indicate_margin_bottom,
            0f
        )
        indicateGravity = array.getInt(
            R.styleable.Kanner_indicate_gravity,
            Gravity.RIGHT
        )
        array.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Inflates only once; if the pager from kanner_layout is already a child, a reattach keeps
        // the existing views.
        if (context != null && findViewById<View>(R.id.vp) == null) {
            initView()
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the loop before detaching, so no queued task touches the pager after the view
        // leaves the window.
        removeCallbacksAndMessages()
        super.onDetachedFromWindow()
    }

    private fun initView() {
        // attachToRoot is true, so the layout's views become children of this FrameLayout. The
        // adapter is set right away and reads imageViews, which stays empty until images are
        // supplied.
        LayoutInflater.from(context).inflate(R.layout.kanner_layout, this, true)
        vp = findViewById(R.id.vp)
        vp!!.adapter = KannerPagerAdapter()
    }

    private fun initData() {
        // These lists are created once here and only cleared later, so the adapter always reads
        // the same list objects.
        imageViews = ArrayList()
        iv_dots = ArrayList()
        //定义默认的delayTime
        delayTime = 5000
    }

    fun setImagesUrl(imagesUrl: Array<String>?) {
        if (imagesUrl == null || imagesUrl.isEmpty()) {
            return
        }
        // Removing all children drops the old pager and dots, so the lookup below normally finds
        // nothing and initView inflates a fresh layout with a new ViewPager and adapter.
        this.removeAllViews()
        this.ll_dot = findViewById(R.id.ll_dot)
        if (ll_dot == null) {
            //重新构造视图
            initView()
        }
        // Looked up again after a possible inflate; if the layout still has no dot row, the method
        // returns and nothing is shown.
        ll_dot = findViewById(R.id.ll_dot)
        if (ll_dot == null) {
            return
        }
        if (isShowDots) {
            ll_dot!!.visibility = View.VISIBLE
        } else {
            ll_dot!!.visibility = View.GONE
        }
        // Order matters: initLayout empties the lists and the dot row, the image builder refills
        // them and updates the adapter, and only then can showTime move the pager to page 1.
        this.initLayout()
        this.initImgFromNet(imagesUrl!!)
        this.showTime()
    }

    /**
     * 设置下标是否展示
     *
     * @param isShow
     */
    fun setShowDots(isShow: Boolean) {
        this.isShowDots = isShow
    }

    /**
     * Unlike setImagesUrl, this keeps the current children. vp must therefore already exist
     * (inflated on attach or by an earlier setImagesUrl), and the visibility chosen by setShowDots
     * is not reapplied.
     */
    fun setImagesRes(imagesRes: IntArray?) {
        if (imagesRes == null || imagesRes.isEmpty()) {
            return
        }
        this.ll_dot = findViewById(R.id.ll_dot)
        this.initLayout()
        this.initImgFromRes(imagesRes)
        this.showTime()
    }

    private fun initLayout() {
        imageViews?.clear()
        iv_dots?.clear()
        ll_dot?.apply {
            removeAllViews()
            // The cast expects the dot row's params to be FrameLayout.LayoutParams; assigning them
            // back makes the new bottom margin take effect.
            val layoutParams = layoutParams as LayoutParams
            layoutParams.bottomMargin = indicateMarginBottom.toInt()
            this.layoutParams = layoutParams
            // The gravity on the LinearLayout positions the dots within the row.
            gravity = indicateGravity
        }
    }

    /**
     * Stored for the next initLayout, and applied at once if the dot row already exists.
     */
    fun setIndicateMarginBottom(indicateMarginBottom: Float) {
        this.indicateMarginBottom = indicateMarginBottom
        ll_dot?.apply {
            val layoutParams = this.layoutParams as LayoutParams
            layoutParams.bottomMargin = indicateMarginBottom.toInt()
            this.layoutParams = layoutParams
        }
    }

    private fun initImgFromRes(imagesRes: IntArray) {
        count = imagesRes.size
        if (count > 1) { // 多于1张图显示底部指示点
            for (i in 0 until count) {
                val imageView = ImageView(context)
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.leftMargin = 2
                params.rightMargin = 2
                imageView.setImageResource(indicateUnselectRsId)
                ll_dot!!.addView(imageView, params)
                iv_dots!!.add(imageView)
            }
        }

        // Dot 0 starts selected because showTime opens on page 1, the first real image.
        if (iv_dots!!.size > 0) {
            iv_dots!![0].setImageResource(indicateSelectedRsId)
        }
        // With three images the pages are [img2, img0, img1, img2, img0]: position 0 copies the
        // last image, position count + 1 copies the first, and each position i in between shows
        // image i - 1.
        if (count > 1) {
            //首尾各多加一张方便循环
            for (i in 0..count + 1) {
                val view = ImageView(context)
                view.layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                view.scaleType = ImageView.ScaleType.CENTER_CROP
                if (i == 0) {
                    //在位置0设置末尾图，在末尾位置加0位置张图 方便及时循环便利到第一个
                    view.setImageResource(
                        imagesRes[count - 1]
                    )
                    view.setOnClickListener(Listener(view, 0))// 设置监听
                } else if (i == count + 1) {
                    //末尾设置0位置图
                    view.setImageResource(imagesRes[0])
                    view.setOnClickListener(Listener(view, 0))// 设置监听
                } else {
                    //其他为原图
                    view.setImageResource(imagesRes[i - 1])
                    view.setOnClickListener(Listener(view, i - 1))// 设置监听
                }
                imageViews!!.add(view)
            }
        } else if (count == 1) {
            val view = ImageView(context)
            view.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            view.setImageResource(imagesRes[0])
            view.setOnClickListener(Listener(view, 0))// 设置监听
            imageViews!!.add(view)
        }

        // Reuses the adapter when one exists, so the pager re-reads the refilled imageViews list.
        if (vp!!.adapter != null) {
            vp!!.adapter!!.notifyDataSetChanged()
        } else {
            vp!!.adapter = KannerPagerAdapter()
        }
    }

    /**
     * 构建图片
     */
    private fun initImgFromNet(imagesUrl: Array<String>) {
        // Builds the same page and dot layout as initImgFromRes; each page shows the banner
        // placeholder while Coil loads its URL.
        count = imagesUrl.size
        if (count > 1) { // 多于1张图显示底部指示点
            for (i in 0 until count) {
                val imageView = ImageView(context)
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.leftMargin = 2
                params.rightMargin = 2
                imageView.setImageResource(indicateUnselectRsId)
                ll_dot!!.addView(imageView, params)
                iv_dots!!.add(imageView)
            }
        }

        if (iv_dots!!.size > 0) {
            iv_dots!![0].setImageResource(indicateSelectedRsId)
        }
        if (count > 1) {
            //首尾各多加一张方便循环
            for (i in 0..count + 1) {
                val view = ImageView(context)
                view.layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                view.scaleType = ImageView.ScaleType.CENTER_CROP
                if (i == 0) {
                    //在位置0设置末尾图，在末尾位置加0位置张图 方便及时循环便利到第一个

                    view.load(imagesUrl[count - 1]) {
                        placeholder(R.mipmap.placeholder_banner)
                    }
                    view.setOnClickListener(Listener(view, 0))// 设置监听
                } else if (i == count + 1) {
                    //末尾设置0位置图
                    view.load(imagesUrl[0]) {
                        placeholder(R.mipmap.placeholder_banner)
                    }
                    view.setOnClickListener(Listener(view, 0))// 设置监听
                } else {
                    //其他为原图
                    view.load(imagesUrl[i - 1]) {
                        placeholder(R.mipmap.placeholder_banner)
                    }
                    view.setOnClickListener(Listener(view, i - 1))// 设置监听
                }
                imageViews!!.add(view)
            }
        } else if (count == 1) {
            val view = ImageView(context)
            view.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            view.load(imagesUrl[0]) {
                placeholder(R.mipmap.placeholder_banner)
            }
            view.setOnClickListener(Listener(view, 0))// 设置监听
            imageViews!!.add(view)
        }

        if (vp!!.adapter != null) {
            vp!!.adapter!!.notifyDataSetChanged()
        } else {
            vp!!.adapter = KannerPagerAdapter()
        }
    }

    /**
     * Example: with widthWeight 16, heightWeight 9 and referTo 0, a measured width of 1080 gives h
     * = 1080 / 16 * 9 = 67 * 9 = 603, because the integer division happens first.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var w = measuredWidth
        var h = measuredHeight
        if (widthWeight == -1 || heightWeight == -1 || referTo == -1) {
        } else if (referTo == 0) {
            // Building an EXACTLY spec and reading its size back returns the same w, so only the
            // derived height changes.
            w = View.MeasureSpec.getSize(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY))
            h = w / widthWeight * heightWeight
        } else if (referTo == 1) {
            h = View.MeasureSpec.getSize(View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
            w = h / heightWeight * widthWeight
        }

        // If any of the three attributes is unset, the size measured by super is kept as is.
        setMeasuredDimension(w, h)
    }

    private fun showTime() {
        vp!!.isFocusable = true
        // Starts on page 1, the first real image, so that scrolling left reaches the copy of the
        // last image at page 0.
        vp!!.currentItem = 1
        currentItem = 1
        // A single listener is kept; a repeat call replaces its earlier registration.
        vp!!.removeOnPageChangeListener(pageChangeListener)
        vp!!.addOnPageChangeListener(pageChangeListener)// 设置页面切换监听
    }

    inner class KannerPagerAdapter : PagerAdapter() {

        override fun getCount(): Int {
            return imageViews!!.size
        }

        override fun instantiateItem(
            container: ViewGroup,
            position: Int
        ): Any {
            // The page object is the view itself, which is why isViewFromObject compares by
            // identity and destroyItem removes the same list entry.
            container.addView(imageViews!![position])
            return imageViews!![position]
        }

        override fun destroyItem(
            container: ViewGroup,
            position: Int,
            `object`: Any
        ) {
            container.removeView(imageViews!![position])
        }

        override fun isViewFromObject(
            view: View,
            `object`: Any
        ): Boolean {
            return view === `object`
        }
    }

    inner class MyOnPageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            when (state) {
                ViewPager.SCROLL_STATE_IDLE -> {
                    // Once a scroll ends on a copy, jump without animation to the real page it
                    // shows; with three images, page 0 jumps to 3 and page 4 jumps to 1.
                    if (vp!!.currentItem == 0) {
                        vp!!.setCurrentItem(count, false)
                    } else if (vp!!.currentItem == count + 1) {
                        vp!!.setCurrentItem(1, false)
                    }
                    // Syncs the task's position with the visible page, so a swipe is not undone by
                    // the next auto-advance.
                    currentItem = vp!!.currentItem
                    isAutoPlay = true
                }
                ViewPager.SCROLL_STATE_DRAGGING -> isAutoPlay = false
                ViewPager.SCROLL_STATE_SETTLING -> isAutoPlay = true
            }
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            //更新指示点的选中状态
            for (i in iv_dots!!.indices) {
                // Dot i lights for position i + 1. On the copies (0 and count + 1) no dot matches
                // until the jump in onPageScrollStateChanged selects the real page and this method
                // runs again.
                if (i == position - 1) {
                    iv_dots!![i].setImageResource(indicateSelectedRsId)
                } else {
                    iv_dots!![i].setImageResource(indicateUnselectRsId)
                }
            }
            // Reports the real image index: position 0 maps to count - 1, the last page to 0, and
            // any other position to position - 1. With a single image the list has one page, and
            // position 0 yields 0.
            if (position == 0) {
                if (itemChangeListener != null) {
                    itemChangeListener!!.onChange(count - 1)
                }
            } else if (position >= imageViews!!.size - 1) {
                if (itemChangeListener != null) {
                    itemChangeListener!!.onChange(0)
                }
            } else {
                if (itemChangeListener != null) {
                    itemChangeListener!!.onChange(position - 1)
                }
            }
        }
    }

    /**
     * 停止轮播
     */
    fun stopPlay() {
        // Clears the flag and the queued task; pause() instead keeps the loop ticking.
        isAutoPlay = false
        myHandler.removeCallbacks(task)
    }

    /**
     * 开启轮播
     */
    fun startPlay() {
        // Removing the task first keeps a second postDelayed from starting a parallel loop while
        // one is already running.
        isAutoPlay = true
        myHandler.removeCallbacks(task)
        // The first advance happens one delayTime after this call, 5000 ms by default.
        myHandler.postDelayed(task, delayTime.toLong())
    }

    /**
     * Skips advances without removing the task, so resume() continues on the existing schedule.
     */
    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    /**
     * 点击监听
     */
    private var listener: ClickItemListener? = null

    /**
     * 切换监听
     */
    private var itemChangeListener: ItemChangeListener? = null

    /**
     * 设置空数据的View
     */
    fun setEmptyView() {
        // Replaces every child with the placeholder image. vp and ll_dot still point at the
        // removed views, and a later setImagesUrl inflates the layout again.
        this.removeAllViews()
        val view = ImageView(context)
        view.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.setImageResource(R.drawable.bg_placeholder)
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        this.addView(view)
    }

    fun setOnItemChangeListener(listener: ItemChangeListener?) {
        this.itemChangeListener = listener
    }

    fun setOnItemClickListener(listener: ClickItemListener?) {
        this.listener = listener
    }

    interface ItemChangeListener {
        fun onChange(item: Int)
    }

    interface ClickItemListener {
        fun onClick(
            view: View,
            position: Int
        )
    }

    /**
     * Reads the outer listener at click time, so a listener set after the images were built is
     * still used.
     */
    private inner class Listener internal constructor(// 设置监听
        private val view: View,
        private val position: Int
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            if (listener != null) {
                listener!!.onClick(view, position)
            }
        }

    }

    /**
     * 释放资源
     */
    fun removeCallbacksAndMessages() {
        // Also called from onDetachedFromWindow; the null token clears everything queued on
        // myHandler.
        stopPlay()
        // Uses myHandler, which only this view posts to.
        myHandler.removeCallbacksAndMessages(null)
    }
}
