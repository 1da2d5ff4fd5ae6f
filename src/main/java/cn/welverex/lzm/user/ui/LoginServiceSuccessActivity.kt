/*
 * Shows the screen after a logout request succeeds. setup() inflates the layout, fills the QMUI
 * top bar with a bold title, a back button and a hidden right-hand text view, and tints the bar
 * and status bar. The back button and tvSubmit both call finish(). finish() is overridden, so
 * closing this screen also routes to /scaffold/index with FLAG_ACTIVITY_CLEAR_TOP and a
 * logout=true extra. The @Route path lets ARouter open this activity by path.
 */
package cn.welverex.lzm.user.ui

import android.content.Intent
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
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.screenWidth
import cn.welverex.lzm.user.R

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_login_service_success.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/LoginServiceSuccessActivity")
class LoginServiceSuccessActivity : BaseActivity() {
    override fun setup() {
        // setContentView must run before findViewById and before the synthetic tvSubmit lookup, or
        // neither would find its view.
        setContentView(R.layout.activity_login_service_success)
        val mTopBarLayout: QMUITopBarLayout = findViewById(R.id.tool_bar)
        val mCenterView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.log_out_success_title)
            visibility = View.VISIBLE
            // Caps the title at half the screen width, e.g. 540 px on a 1080 px screen. Longer
            // text is cut to one line ending in an ellipsis.
            maxWidth = screenWidth / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        mTopBarLayout.setCenterView(mCenterView)
        val mLeftBackImageButton = QMUIAlphaImageButton(this).apply {
            // A 40 dp square centred vertically in the bar. The 10 dp padding on every side leaves
            // a 20 dp area that FIT_XY stretches the icon into.
            layoutParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            // Goes through the overridden finish(), so tapping back also navigates to
            // /scaffold/index.
            setOnClickListener { finish() }
            val padding = dp2px(10)
            setPadding(padding, padding, padding, padding)
        }
        mTopBarLayout.addLeftView(mLeftBackImageButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val mRightView = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@LoginServiceSuccessActivity, cn.welverex.lzm.common.R.color.c1))
            text = ""
            // Empty and GONE, so it takes no room and the bar shows only the back button and the
            // title.
            visibility = View.GONE
            setPadding(
                QMUIDisplayHelper.dp2px(this@LoginServiceSuccessActivity, 20),
                0,
                QMUIDisplayHelper.dp2px(this@LoginServiceSuccessActivity, 15),
                0
            )
        }
        // WRAP_CONTENT width and full bar height, centred vertically; used when the view is added
        // on the right.
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        mRightView.gravity = Gravity.CENTER_VERTICAL
        mRightView.setOnClickListener { }
        mTopBarLayout.addRightView(mRightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // A failure while colouring the bar or the status bar is only printed, so setup() still
        // goes on to set light mode and wire tvSubmit.
        try {
            mTopBarLayout.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    cn.welverex.lzm.common.R.color.c11
                )
            )
            // Makes the status bar translucent in the same c11 colour as the bar, so the two read
            // as one strip.
            com.qmuiteam.qmui.util.QMUIStatusBarHelper.translucent(
                this, ContextCompat.getColor(
                    this,
                    cn.welverex.lzm.common.R.color.c11
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs after translucent() and switches the status bar to light mode (dark icons) to suit
        // the c11 background.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(mLeftBackImageButton, mCenterView, mRightView, mTopBarLayout)

        // The confirm button ends the flow the same way as the back button.
        tvSubmit.setOnClickListener { finish() }
    }

    // Leaving this screen returns to the home page, flagged as logged out
    override fun finish() {
        // super.finish() closes this activity first; then the route call runs. With
        // FLAG_ACTIVITY_CLEAR_TOP, an /scaffold/index instance already in the task is brought to
        // the top, and the activities above it are cleared.
        super.finish()
        ARouterUtil.getARouter().build("/scaffold/index")
            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .withBoolean("logout", true)
            .navigation(this@LoginServiceSuccessActivity)

    }
}
