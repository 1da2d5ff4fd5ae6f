/*
 * A full-screen pager of image URLs. launch puts the list, a clamped start index and optional
 * shared-element data into the Intent, and setup reads them back. setup builds one page per URL,
 * keeps the "n/total" label in step with paging, and fades the background while a picture is
 * dragged. Releasing a drag and pressing back both go through closeBrowse. With a shared element,
 * the enter transition is postponed until the first pre-draw so that the start page's view can
 * take the transition name.
 */
package cn.welverex.lzm.common.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.adapter.ImagePagerAdapter
import cn.welverex.lzm.common.util.SharedElementUtil
import cn.welverex.lzm.common.widget.DragChangedListener

/**
 * 大图浏览：左右滑动切换图片，顶部显示“当前/总数”，下拉图片关闭。
 * 从列表里的图片打开时，该图片与大图之间有共享元素动画。
 */
class ImageBrowseActivity : BaseActivity() {

    companion object {
        private const val KEY_URLS = "image_urls"
        private const val KEY_POSITION = "position"
        private const val KEY_SHARE_ELEMENT = "isShareElement"
        private const val KEY_TRANSITION_NAME = "transitionName"

        /**
         * 打开大图浏览。
         * @param activity 当前页面
         * @param view 被点击的图片，作为共享元素；为 null 时没有共享元素动画
         * @param urls 图片地址
         * @param position 先显示第几张
         * @param isShareElement 是否使用共享元素动画
         * @param transitionName 共享元素的名称；为 null 时由图片地址和位置生成
         */
        fun launch(
            activity: Activity,
            view: View?,
            urls: List<String>,
            position: Int = 0,
            isShareElement: Boolean = true,
            transitionName: String? = null
        ) {
            if (urls.isEmpty()) return
            // Clamps the start page: position 7 with 3 urls becomes 2, and -1 becomes 0.
            val index = position.coerceIn(0, urls.size - 1)
            val intent = Intent(activity, ImageBrowseActivity::class.java)
                .putStringArrayListExtra(KEY_URLS, ArrayList(urls))
                .putExtra(KEY_POSITION, index)

            if (isShareElement && view != null) {
                // The same name is set on the clicked view, stored in the Intent and given to the
                // transition, so setup can put it on the matching page's image.
                val name = transitionName ?: SharedElementUtil.getTransitionName(urls[index], index)
                ViewCompat.setTransitionName(view, name)
                intent.putExtra(KEY_SHARE_ELEMENT, true)
                    .putExtra(KEY_TRANSITION_NAME, name)
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, name)
                ActivityCompat.startActivity(activity, intent, options.toBundle())
            } else {
                // Without a view, or with sharing off, this is a plain start. The Intent then
                // carries no shared-element extras, so setup reads isShareElement as false.
                activity.startActivity(intent)
            }
        }

        /**
         * 打开大图浏览，没有共享元素动画。
         * @param urls 以逗号分隔的图片地址
         * @param index 先显示第几张
         */
        fun launch(activity: Activity, urls: String?, index: Int = 0) {
            // The comma-separated form always opens without a shared element. A blank or null
            // string gives an empty list, so launch returns without opening anything.
            launch(activity, null, splitImageUrl(urls), index, false)
        }

        /**
         * 把以逗号分隔的图片地址拆成列表，去掉空项。
         */
        fun splitImageUrl(url: String?): List<String> {
            if (url.isNullOrBlank()) return emptyList()
            // For example "a.jpg, ,b.jpg" splits into three items, is trimmed to a.jpg, an empty
            // item and b.jpg, and the filter leaves [a.jpg, b.jpg].
            return url.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        }
    }

    private lateinit var viewPager: ViewPager

    /**
     * The page the activity opened on; closeBrowse compares the current page with it.
     */
    private var startPosition = 0

    private var isShareElement = false

    override fun setup() {
        setContentView(R.layout.common_ui_activity_image_browse)

        val urls: List<String> = intent.getStringArrayListExtra(KEY_URLS) ?: arrayListOf()
        // Finishes at once when started without urls, for example by an Intent not built through
        // launch.
        if (urls.isEmpty()) {
            finish()
            return
        }
        // Clamped again because the Intent is not guaranteed to come from launch.
        startPosition = intent.getIntExtra(KEY_POSITION, 0).coerceIn(0, urls.size - 1)
        isShareElement = intent.getBooleanExtra(KEY_SHARE_ELEMENT, false)
        val transitionName = intent.getStringExtra(KEY_TRANSITION_NAME)

        val background = ActivityCompat.requireViewById<View>(this, R.id.vImageBrowseBg)
        val tvIndex = ActivityCompat.requireViewById<TextView>(this, R.id.tvImageBrowseIndex)
        viewPager = ActivityCompat.requireViewById(this, R.id.vpImageBrowse)

        val adapter = ImagePagerAdapter(
            supportFragmentManager,
            urls.map { Uri.parse(it) },
            isShareElement,
            object : DragChangedListener {
                // scale is applied directly as the background alpha. While it is below 1 the index
                // label is hidden, and at 1 it shows again.
                override fun onViewPositionChanged(changedView: View?, scale: Float) {
                    // The page shows through as the picture is dragged away.
                    background.alpha = scale
                    tvIndex.visibility = if (scale < 1f) View.INVISIBLE else View.VISIBLE
                }

                // Every call closes the browser and returns true.
                override fun onViewReleased(): Boolean {
                    closeBrowse()
                    return true
                }
            })
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showIndex(tvIndex, position, urls.size)
            }
        })
        // On a fresh pager, page 0 is already current, so setting it fires no onPageSelected. The
        // label is therefore also set directly on the next line.
        viewPager.currentItem = startPosition
        showIndex(tvIndex, startPosition, urls.size)

        if (isShareElement && transitionName != null) {
            // The enter transition waits until the page's image view exists and carries the name.
            supportPostponeEnterTransition()
            viewPager.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removed first so that this listener runs only on the first pre-draw.
                    viewPager.viewTreeObserver.removeOnPreDrawListener(this)
                    // If the page's view is not there yet, the name is skipped but the postponed
                    // transition still starts, so the screen is not left waiting.
                    adapter.getTransitionView(startPosition)?.let {
                        ViewCompat.setTransitionName(it, transitionName)
                    }
                    supportStartPostponedEnterTransition()
                    return true
                }
            })
        }
    }

    private fun showIndex(tvIndex: TextView, position: Int, count: Int) {
        // Shows a one-based position: position 0 of 5 is formatted with 1 and 5.
        tvIndex.text = getString(R.string.common_ui_image_browse_index, position + 1, count)
    }

    override fun onBackPressed() {
        closeBrowse()
    }

    /**
     * The return transition only fits the picture that was opened; after paging away the page
     * just closes.
     */
    private fun closeBrowse() {
        // isInitialized covers a back press after setup finished early on empty urls, before
        // viewPager was assigned.
        if (isShareElement && ::viewPager.isInitialized && viewPager.currentItem == startPosition) {
            supportFinishAfterTransition()
        } else {
            finish()
        }
    }
}
