/*
 * Builds the express entry screen: it inflates the layout, fills the top bar with a bold centred
 * title, a back button and a hidden right-hand text view, and tints the bar and status bar with
 * one colour. It then wires two rows in the layout to open other screens. All work happens in
 * setup, and the layout must be set before any view lookup.
 */
package cn.welverex.lzm.express.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * The route path lets ARouter open this screen by the string "/express/ExpressActivity".
 */
@Route(path = "/express/ExpressActivity")
class ExpressActivity : BaseActivity() {

    override fun setup() {
        // This must run first, because the toolBar, llExpressPost and llExpressRrack lookups below
        // search this layout and would return null without it.
        setContentView(cn.welverex.lzm.express.R.layout.express_activity_main)

        val toolBar = findViewById<QMUITopBarLayout>(cn.welverex.lzm.express.R.id.toolBar)
        // This holds a resource id, not a colour; it is resolved with ContextCompat.getColor below
        // for both the top bar and the status bar.
        val barColor = cn.welverex.lzm.express.R.color.c9

        // Centered, single-line bold title limited to half the screen width
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(cn.welverex.lzm.express.R.string.title_activity_express)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width, for example 540 px on a 1080 px screen;
        // longer text is cut with an ellipsis on one line.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        // The button is a 40dp square with 10dp padding on every side, which leaves a 20dp area
        // that FIT_XY stretches the icon to fill.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // Hidden right-side text action with no click behaviour
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        toolBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If the colour lookup fails, the exception is only printed, so the screen still opens
        // with the bar's default colour.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, barColor))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, barColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This runs outside the try, so light status-bar mode is requested even when colouring
        // failed.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)


        findViewById<LinearLayout>(cn.welverex.lzm.express.R.id.llExpressPost).setOnClickListener {

            // Opens the post screen by its route path and passes no extras.
            ARouterUtil.navigation(
                this@ExpressActivity,
                "/express/ExpressPostActivity"
            )

        }


        findViewById<LinearLayout>(cn.welverex.lzm.express.R.id.llExpressRrack).setOnClickListener {

            // Opens the list screen through its own launcher, with 0 as the second argument.
            ExpressListActivity.lunch(
                this@ExpressActivity, 0
            )

        }


    }


}
