/*
 * Static helpers that change views directly: visibility, text and spans, soft keyboard, ListView
 * height, bitmap release, screen metrics and click throttling. Most of the helpers take nullable
 * views and return without doing anything on null. The text setters funnel into the three-argument
 * setTextView, which also shows or hides an optional parent. isFastClick keeps no state of its
 * own; the caller's FastClickValue carries the last click time between calls.
 */
package cn.welverex.lzm.common.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import cn.welverex.lzm.common.data.bean.FastClickValue

import java.text.SimpleDateFormat
import java.util.Date

object ViewUtil {

    /**
     * The default throttle window for isFastClick, in milliseconds.
     */
    private const val MIN_DELAY_TIME = 2000

    /**
     * 设置View显示和隐藏
     */
    fun visibility(view: View?, visible: Boolean) {
        if (view == null) return
        // GONE also removes the view from layout, unlike INVISIBLE.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTextView(textView: TextView?, text: CharSequence?) {
        setTextView(textView, text, null)
    }

    /**
     * 设置时间文本，yyyy-MM-dd HH:mm:ss
     *
     * @param textView 要显示时间的TextView
     * @param time     时间，毫秒
     */
    @SuppressLint("SimpleDateFormat")
    fun setTextDate(textView: TextView?, time: Long) {
        // A new formatter is created on each call and uses the device's default time zone and
        // locale, so the same millisecond value can print differently on different devices.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        setTextView(textView, format.format(Date(time)), null)
    }

    @SuppressLint("SimpleDateFormat")
    fun setTextDate(textView: TextView?, time1: Long, time2: Long) {
        val format = SimpleDateFormat("yyyy-MM-dd")
        // Both ends are formatted as date only and joined with " - "; the two times are not
        // compared or reordered.
        setTextView(textView, "${format.format(Date(time1))} - ${format.format(Date(time2))}", null)
    }

    /**
     * 设置TextView文本
     *
     * @param textView  要设置文本的TextView
     * @param text      要设置的文本
     * @param parent    TextView的ParentView，当TextView为空时隐藏ParentView
     */
    fun setTextView(textView: TextView?, text: CharSequence?, parent: View?) {
        if (textView == null) return
        // isEmpty is true for both null and "", so either case clears the text and hides the
        // parent.
        if (TextUtils.isEmpty(text)) {
            textView.text = ""
            parent?.let {
                it.visibility = View.GONE
            }
        } else {
            textView.text = text
            parent?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 关闭键盘
     */
    fun closeKeyboard(v: View) {
        val manager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * 显示输入法键盘
     */
    fun showSystemKeyboard(v: View) {
        val manager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (manager != null) {
            v.isFocusable = true
            // Focus is requested before showing the keyboard because the input method attaches to
            // the focused view.
            v.requestFocus()
            manager.showSoftInput(v, InputMethodManager.SHOW_FORCED)
        }
    }

    /**
     * 动态设置ListView的高度
     * @param listView
     */
    fun setListViewHeightBasedOnChildren(listView: ListView?) {
        if (listView == null) return
        val listAdapter = listView.adapter ?: return
        var totalHeight = 0
        val len = listAdapter.count
        for (i in 0 until len) {
            // Passing null as convertView makes the adapter create a fresh row view for every
            // position, so the cost grows with the item count.
            val listItem = listAdapter.getView(i, null, listView)
            // A spec of 0 is UNSPECIFIED mode, so each row reports its natural height.
            listItem.measure(0, 0)
            totalHeight += listItem.measuredHeight
        }
        val params = listView.layoutParams
        // Dividers sit only between rows: 3 rows of 100px with a 2px divider give 300 + 2*2 = 304.
        // For an empty adapter, coerceAtLeast keeps the divider term at 0 rather than negative.
        params.height = totalHeight + listView.dividerHeight * (listAdapter.count - 1).coerceAtLeast(0)
        listView.layoutParams = params
    }

    /**
     * 设置不同字体大小
     *
     * @param textView    要被设置的TextView
     * @param text        要显示的文本
     * @param firstSize   第一段文本字体大小
     * @param secondSize  第二段文本字体大小
     * @param firstStart  第一段文本起始位置
     * @param firstEnd    第一段文本结束位置
     * @param secondStart 第二段文本起始位置
     * @param secondEnd   第二段文本结束位置
     */
    fun setTextSizeSpan(textView: TextView?, text: String, firstSize: Int, secondSize: Int, firstStart: Int, firstEnd: Int, secondStart: Int, secondEnd: Int) {
        if (textView == null || TextUtils.isEmpty(text)) return
        val textLength = text.length
        // Each index must lie in 0..length; if any index fails, the method returns and the
        // TextView keeps its previous text.
        if (firstStart < 0 || firstStart > textLength || secondStart < 0 || secondStart > textLength
                || firstEnd < 0 || firstEnd > textLength || secondEnd < 0 || secondEnd > textLength) return

        val spanText = SpannableString(text)
        // Sizes are converted from sp to pixels with the system display metrics, because
        // AbsoluteSizeSpan takes pixels. For example, 14sp at a scaled density of 3 gives 42px.
        val displayMetrics = Resources.getSystem().displayMetrics
        spanText.setSpan(AbsoluteSizeSpan(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, firstSize.toFloat(), displayMetrics).toInt()),
                firstStart, firstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanText.setSpan(AbsoluteSizeSpan(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, secondSize.toFloat(), displayMetrics).toInt()),
                secondStart, secondEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spanText
    }

    /**
     * 设置文字颜色
     * @param textView  要设置的TextView
     * @param defaultColor  默认的颜色
     * @param specialColor  要特殊设置的文字颜色
     * @param start 要特殊设置的文字起始位置
     * @param end   要特殊设置的文字结束位置
     */
    fun setTextColorSpan(textView: TextView?, text: String, defaultColor: Int, specialColor: Int, start: Int, end: Int) {
        if (textView == null || TextUtils.isEmpty(text)) return
        val textLength = text.length
        if (start < 0 || start > textLength || end < 0 || end > textLength) return

        val spanText = SpannableString(text)
        // The default color covers the whole text; the span then overrides the characters from
        // start up to, but not including, end.
        textView.setTextColor(defaultColor)
        spanText.setSpan(ForegroundColorSpan(specialColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spanText
    }

    /**
     * 释放ImageView占用的内存
     * @param targetView 如果要释放所有图片资源，只需要传入父布局即可
     */
    fun releaseImageViewResource(targetView: View?) {
        if (targetView == null) return
        // An ImageView's bitmap is recycled in place while the drawable stays attached, so the
        // view must not draw it again. A ViewGroup is walked recursively, and any other view type
        // is ignored.
        if (targetView is ImageView) {
            val drawable = targetView.drawable
            if (drawable != null && drawable is BitmapDrawable) {
                val bitmap = drawable.bitmap
                if (bitmap != null && !bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
        } else if (targetView is ViewGroup) {
            (0 until targetView.childCount).forEach {
                releaseImageViewResource(targetView.getChildAt(it))
            }
        }

    }

    fun showView(view: View?, visible: Boolean) {
        if (view == null) return
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * INVISIBLE hides the view but keeps its layout space.
     */
    fun showView2(view: View?, visible: Boolean) {
        if (view == null) return
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun showView(view: View?, visible: Boolean, animId: Int) {
        if (view == null) return
        if (visible) {
            // When showing, the view is made visible before the animation starts so that the
            // animation can be seen.
            view.visibility = View.VISIBLE
        }
        // Any running animation is cancelled before the new one is loaded and started.
        view.clearAnimation()
        view.startAnimation(AnimationUtils.loadAnimation(view.context, animId))
        if (!visible) {
            view.visibility = View.GONE
        }
    }

    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels

    fun getStateBarHeight(context: Context): Int {
        var result = 0
        // The status bar height is looked up by name among the framework's dimen resources. An id
        // of 0 means the resource was not found, and the method then returns 0.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    fun isFastClick(fastClickValue: FastClickValue?): Boolean {
        // A null argument throws here because of the !! operator.
        return isFastClick(fastClickValue!!, MIN_DELAY_TIME)
    }

    fun isFastClick(fastClickValue: FastClickValue, delayTime: Int): Boolean {
        val currentTime = System.currentTimeMillis()
        // With a last click at 1000 and the current time at 2500, the gap of 1500 is below 2000,
        // so the click counts as fast.
        val isFast: Boolean = currentTime - fastClickValue.lastClickTime < delayTime
        // The time is stored even for a fast click, so each rapid tap restarts the window.
        fastClickValue.lastClickTime = currentTime
        return isFast
    }

    fun setTextOrderStatus(textView: TextView?, status: Int) {
        // Codes 1 to 6 map to fixed order-status labels; any other code leaves the TextView
        // unchanged.
        when (status) {
            1 -> setTextView(textView, "待付款", null)
            2 -> setTextView(textView, "待接单", null)
            3 -> setTextView(textView, "待发货", null)
            4 -> setTextView(textView, "待收货", null)
            5 -> setTextView(textView, "已完成", null)
            6 -> setTextView(textView, "已取消", null)
        }
    }
}
