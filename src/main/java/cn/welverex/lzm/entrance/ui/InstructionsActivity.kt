/*
 * Activity that shows the instructions layout and builds its top bar in code. The bar gets a bold
 * single-line centred title, a back button that finishes the activity, and a hidden right-hand
 * text view. It then sets colour c11 on the bar and status bar and switches the status bar to
 * light mode. Finally it passes the three views and the bar to QMUITopBarWrapper.
 */
package cn.welverex.lzm.entrance.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.entrance.R
import cn.welverex.lzm.common.R as CommonR

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

@Route(path = "/entrance/InstructionsActivity")
class InstructionsActivity : BaseActivity() {
    override fun setup() {
        setContentView(R.layout.entrance_activity_instructions)
        val topBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val context: Context = this

        // centered, bold, single-line title
        val titleView = TextView(context)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_instruction)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width, for example 540 px on a 1080 px wide
        // screen. Longer titles are cut to one line ending in an ellipsis.
        titleView.maxWidth = getScreenWidth(context) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)

        // back button that closes the activity
        val backButton = QMUIAlphaImageButton(context)
        // The button is 40 dp square. With 10 dp padding on every side, the icon is drawn in the
        // inner 20 dp and stretched there by FIT_XY.
        val backParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(context, 10)
        backButton.setPadding(padding, padding, padding, padding)
        topBar.addLeftView(backButton, CommonR.id.left_back_icon)

        // hidden right-hand text action
        val rightText = QMUIAlphaTextView(context)
        rightText.setTextColor(ContextCompat.getColor(context, CommonR.color.c1))
        rightText.text = ""
        // The view is GONE with empty text and a click listener that does nothing, so it takes no
        // space in the bar.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        // The view fills the bar's height and is as wide as its content, while CENTER_VERTICAL
        // gravity keeps the text in the vertical middle of that height.
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)

        // A failure to resolve the colour or to apply translucency is only logged, so setup still
        // reaches the light-mode call below.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, CommonR.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, CommonR.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Light mode switches the status-bar icons and text to their dark variant.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, topBar)
        // Translucency is applied a second time, after light mode, and outside the try block, so
        // an exception here is not caught.
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(context, R.color.c11))
    }
}
