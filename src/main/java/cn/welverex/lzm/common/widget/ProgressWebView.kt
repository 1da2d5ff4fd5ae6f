/*
 * Adds a thin horizontal progress bar as a child of the web view and keeps it at the visible top
 * edge. Callers pass page-load progress to setProgressBar. Values below 100 show the bar and set
 * its progress, and 100 or more hides it. Each scroll change moves the bar to the new scroll
 * offset, so it stays in view while the page scrolls.
 */
package cn.welverex.lzm.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsoluteLayout
import android.widget.ProgressBar

/**
 * 顶部带加载进度条的 WebView。
 */
@Suppress("DEPRECATION")
class ProgressWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr) {

    /**
     * The dp height is turned into whole pixels at construction. For example, 3 dp at density 2.75
     * gives 8.25, truncated to 8 px.
     */
    private val progressBarHeight = (PROGRESS_HEIGHT_DP * context.resources.displayMetrics.density).toInt()

    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
        max = 100
    }

    init {
        addView(progressBar, AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, progressBarHeight, 0, 0))
    }

    /**
     * 更新加载进度，0~100；到 100 时隐藏进度条。
     */
    fun setProgressBar(progress: Int) {
        // A value of 100 or more hides the bar without updating its progress. A later value below
        // 100 makes it visible again.
        if (progress >= 100) {
            progressBar.visibility = View.GONE
        } else {
            if (progressBar.visibility != View.VISIBLE) {
                progressBar.visibility = View.VISIBLE
            }
            progressBar.progress = progress
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // Children of a WebView scroll with the page; the bar is moved back to the top edge.
        val params = progressBar.layoutParams as AbsoluteLayout.LayoutParams
        params.x = l
        params.y = t
        progressBar.layoutParams = params
        super.onScrollChanged(l, t, oldl, oldt)
    }

    companion object {
        private const val PROGRESS_HEIGHT_DP = 3
    }
}
