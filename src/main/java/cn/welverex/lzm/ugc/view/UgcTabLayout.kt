package cn.welverex.lzm.ugc.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.ugc.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * Two-tab header bound to a ViewPager. The indicator moves 58dp per page, and tab text size and
 * color are derived from the current page and scroll offset, so the math assumes only pages 0 and
 * 1.
 */
class UgcTabLayout @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    companion object {

        const val TAG = "UgcTabLayout"

        private const val COLOR_C4 = 0x333333

        private const val COLOR_C6 = 0x999999

        /**
         * Page 0 gives square 0x333333 and headlines 0x999999, and page 1 swaps them (0x333333 +
         * 0x666666 = 0x999999). Any other page index goes outside this pair.
         */
        const val COLOR_DIFF = 0x666666

    }

    private lateinit var mViewIndicator: View

    private lateinit var mTvSquare: TextView

    private lateinit var mTvHeadlines: TextView

    private lateinit var mVp: ViewPager

    private var mCurrentPosition: Int = 0

    private var mPositionOffset: Float = 0.toFloat()

    private var mPositionOffsetPixels: Int = 0

    private val pageListener = PageListener()


    private lateinit var tvUnreadMsg: TextView

    private var newMsgCount: Int = 0

    init {
        initView(context, attrs, defStyleAttr)
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.layout_ugc_tab, this, true)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        mTvSquare = findViewById(R.id.tvSquare)
        mTvHeadlines = findViewById(R.id.tvHeadlines)
        mViewIndicator = findViewById(R.id.viewIndicator)
        tvUnreadMsg = findViewById(R.id.unread_msg_notify_tv)
        // -1 matches none of the ViewPager scroll states. With offset 0 it places the indicator at
        // 0 and sets sizes 22/16 before any ViewPager is bound.
        scrollToIndicator(-1)

        findViewById<QMUIAlphaImageButton>(R.id.ivClose).setOnClickListener {
            (context as? Activity)?.finish()
        }


    }

    /**
     * 绑定 ViewPager，点击标签切换页面
     */
    fun setViewPager(viewPager: ViewPager) {
        mVp = viewPager
        // The adapter must be set before binding.
        if (mVp.adapter == null) {
            throw IllegalStateException("ViewPager does not have adapter instance.")
        }
        mVp.addOnPageChangeListener(pageListener)
        mTvSquare.setOnClickListener {
            // Tapping the already-selected tab tells the listener to scroll its content, since
            // setting the same item does not change the page.
            if (mVp.currentItem == 0) {
                clickListener?.onShouldScroll(0)
            }
            mVp.currentItem = 0
        }
        mTvHeadlines.setOnClickListener {
            if (mVp.currentItem == 1) {
                clickListener?.onShouldScroll(1)
            }
            mVp.currentItem = 1
        }

    }

    fun newMsg(has: Int?) {
        has?.let {
            newMsgCount = it
            // Requires setViewPager to have run, because mVp is lateinit. A null count leaves
            // everything unchanged.
            if (newMsgCount <= 0 || mVp.currentItem != 0) {
                tvUnreadMsg.isEnabled = false
                tvUnreadMsg.visibility = View.GONE

            } else {
                tvUnreadMsg.isEnabled = true
                tvUnreadMsg.visibility = View.VISIBLE
                tvUnreadMsg.text = "有${newMsgCount}条新评论"

            }
        }
    }


    fun showBack(show: Boolean) {
        var constraintSet = ConstraintSet()
        // Cloning keeps the inflated layout's constraints, so only the ones changed below are
        // altered.
        constraintSet.clone(this)
        if (show) {
            constraintSet.connect(
                findViewById<TextView>(R.id.tvHeadlines).id,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END
            )
            constraintSet.setVisibility(
                findViewById<QMUIAlphaImageButton>(R.id.ivClose).id,
                View.VISIBLE
            )
        } else {

            constraintSet.setVisibility(
                findViewById<QMUIAlphaImageButton>(R.id.ivClose).id,
                View.GONE
            )
            constraintSet.connect(
                findViewById<TextView>(R.id.tvHeadlines).id,
                ConstraintSet.END,
                ConstraintSet.UNSET,
                ConstraintSet.END
            )

        }
        constraintSet.applyTo(this)
    }


    private fun scrollToIndicator(state: Int) {

        if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
            return
        }
        mViewIndicator.apply {
            // The indicator's parent in layout_ugc_tab must be a LinearLayout, or this cast
            // throws.
            val lp = layoutParams as LinearLayout.LayoutParams
            val left: Int
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // At rest, page 1 puts the indicator at 58dp.
                left = QMUIDisplayHelper.dpToPx(58) * mCurrentPosition

            } else {
                // Only the offset is used, e.g. offset 0.5 gives 29dp. This works for both
                // directions with two pages because the position is then always 0.
                left = (QMUIDisplayHelper.dpToPx(58) * mPositionOffset).toInt()
            }

            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Square goes 22sp to 16sp from page 0 to 1, and headlines goes 16sp to 22sp.
                mTvSquare.textSize = 22f - mCurrentPosition * 6f
                mTvSquare.setTextColor(
                    getTextColor(
                        COLOR_C4 + mCurrentPosition * COLOR_DIFF
                    )
                )
                mTvHeadlines.textSize = 16 + mCurrentPosition * 6f
                mTvHeadlines.setTextColor(
                    getTextColor(
                        COLOR_C6 - mCurrentPosition * COLOR_DIFF
                    )
                )
            }
            // -1 表示滑动过程中，按偏移量调整字号
            else if (state == -1) {
                // Only sizes follow the finger. Colors change once scrolling goes idle.
                mTvSquare.textSize = 22f - mPositionOffset * 6f
                mTvHeadlines.textSize = 16 + mPositionOffset * 6f
            }

            lp.setMargins(left, 0, 0, 0)

            layoutParams = lp
        }
    }

    private var clickListener: OnTabItemClickListener? = null
    fun setOnTabItemClickListener(listener: OnTabItemClickListener) {
        this.clickListener = listener
    }

    private fun getTextColor(color: Int): Int {
        // The color constants carry no alpha, so force it opaque.
        return color or 0xff000000.toInt()
    }

    inner class PageListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            // A zero offset means the page has settled. Only the position is recorded here, and
            // the IDLE state callback redraws.
            if (positionOffset == 0f && positionOffsetPixels == 0) {
                if (mCurrentPosition != position) {
                    mCurrentPosition = position
                }
                return
            }
            mPositionOffset = positionOffset
            mPositionOffsetPixels = positionOffsetPixels
            scrollToIndicator(-1)
        }

        override fun onPageSelected(position: Int) {
            // Only visibility changes here. The text and count are kept from the last newMsg call.
            if (position == 0 && newMsgCount > 0) {
                tvUnreadMsg.visibility = View.VISIBLE
            } else {
                tvUnreadMsg.visibility = View.GONE
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            scrollToIndicator(state)
        }
    }

}
