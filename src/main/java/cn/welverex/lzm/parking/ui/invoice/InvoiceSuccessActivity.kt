/*
 * Shows a fixed page for a successful electronic invoice, reached through its route path. `setup`
 * inflates the layout, then adds a bold centered title, a back button that finishes the activity,
 * and a hidden right text view to the top bar. Last, it colors the bar and status bar.
 */
package cn.welverex.lzm.parking.ui.invoice

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.parking.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 开具成功页面
 */
@Route(path = "/parking/InvoiceSuccessActivity")
class InvoiceSuccessActivity : BaseActivity() {
    /**
     * `setContentView` has to run first, because the `findViewById` for the top bar returns a view
     * only after the layout is inflated.
     */
    override fun setup() {
        setContentView(R.layout.activity_invoice_success)
        val topBarLayout = findViewById<QMUITopBarLayout>(R.id.topBar)

        // Title bar: bold centered title, back button on the left, hidden text button on the right
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.invoicing_electronic)
        titleView.visibility = View.VISIBLE
        // Limiting the title to half the screen width, one line and an end ellipsis keeps a long
        // string from overlapping the back button.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBarLayout.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        // The back button is 40dp by 40dp, centered vertically, with 10dp padding on every side
        // around its `FIT_XY` icon.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        // Tapping back just finishes this activity and returns to the previous screen.
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        topBarLayout.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        // Left padding is 20dp and right padding is 15dp, converted to pixels for the current
        // screen density.
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topBarLayout.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // Any exception from resolving color `c9` or applying the translucent status bar is
        // printed and ignored, so the page still opens.
        try {
            topBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Light mode is applied after the try block, so the status bar gets dark icons over the
        // bar color whether or not the coloring succeeded.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, topBarLayout)
    }
}
