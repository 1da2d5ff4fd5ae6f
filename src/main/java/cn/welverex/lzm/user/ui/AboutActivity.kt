package cn.welverex.lzm.user.ui

import android.content.Context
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

import cn.welverex.lzm.common.connector.IModuleInfoProvider
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.user.R
import cn.welverex.lzm.common.R as CommonR

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_about.*

import java.util.Calendar

@Route(path = "/user/AboutActivity")
class AboutActivity: BaseActivity() {

    private var clickTime: Long = 0
    private var userClickCount: Int = 0
    /**
     * Starts at 6 and is changed in setup to 6 or 20 from the provider's debug flag. If the
     * provider lookup returns null, it stays at 6.
     */
    private var labClickCount: Int = 6

    override fun setup() {
        // Must come first, so that the synthetic references topBar, tvTime and tv_version point at
        // inflated views.
        setContentView(R.layout.activity_about)

        // title bar: title in the center, back button on the left, hidden text on the right
        val context: Context = this
        val centerTitle = TextView(context)
        centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        centerTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        centerTitle.text = getString(R.string.title_activity_about_app)
        centerTitle.visibility = View.VISIBLE
        // Caps the title at half the screen, for example 540 px on a 1080 px wide screen, leaving
        // room for the side views. Longer titles are cut with a trailing ellipsis.
        centerTitle.maxWidth = getScreenWidth(context) / 2
        centerTitle.ellipsize = TextUtils.TruncateAt.END
        centerTitle.maxLines = 1
        topBar.setCenterView(centerTitle)

        val leftBack = QMUIAlphaImageButton(context)
        val leftParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL)
        leftBack.layoutParams = leftParams
        leftBack.scaleType = ImageView.ScaleType.FIT_XY
        leftBack.setImageResource(CommonR.mipmap.navigation_back_black)
        leftBack.setOnClickListener { finish() }
        val padding = dp2px(context, 10)
        leftBack.setPadding(padding, padding, padding, padding)
        topBar.addLeftView(leftBack, CommonR.id.left_back_icon)

        val rightText = QMUIAlphaTextView(context)
        rightText.setTextColor(ContextCompat.getColor(context, CommonR.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)

        // A failure while coloring the bar or making the status bar translucent is only printed,
        // so the screen still opens. Light status bar mode is applied either way.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, CommonR.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, CommonR.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(leftBack, centerTitle, rightText, topBar)

        // Read from the device clock each time setup runs, so the year follows the system date.
        val year = Calendar.getInstance().get(Calendar.YEAR)

        tvTime.text = "© $year 样例集团"


        (ARouterUtil.navigation("/common_service/app_version_service") as IModuleInfoProvider?)?.run {

            // Runs only when the route resolves to a provider; otherwise the version text keeps
            // whatever the layout gives it.
            val moduleInfo = readModuleInfo()

            tv_version.text = "当前版本:${moduleInfo.verName}"

            // A debug module sets the threshold to 6; any other module sets it to 20.
            labClickCount = if (moduleInfo.debug) 6 else 20
        }
        // Runs after the provider block, so it receives the updated threshold.
        AppUtils.jump2Lab(findViewById<View>(R.id.iv_about_logo), labClickCount)
    }
}
