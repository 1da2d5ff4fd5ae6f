/*
 * Builds the upgrade-reminder screen. Setup fills the host activity's updateTopBar with a bold
 * centred title, a back button and a hidden right-side text. It then tints the top bar and status
 * bar and wires tvGoUpdate to start an update check. The top-bar part runs only when the context
 * is a BaseActivity, while the update button is wired either way. onResume reapplies the
 * translucent status-bar colour and light mode each time the page returns to the foreground.
 */
package cn.welverex.lzm.scaffold.ui.fragment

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
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.update.AppUpdateServiceUtils
import cn.welverex.lzm.scaffold.R
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 软件升级
 *
 */

@Route(path = "/scaffold/update")
class UpdateRemindFragment : BaseFragment(R.layout.fragment_update_remind) {

    override fun setup() {

        (context as? BaseActivity)?.let { activity ->
            val topBar: QMUITopBarLayout = activity.findViewById(R.id.updateTopBar)
            // 标题
            val titleView = TextView(activity)
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            titleView.text = activity.getString(R.string.update_remind)
            titleView.visibility = View.VISIBLE
            // Caps the title at half the screen width; with maxLines 1 and END ellipsize, a longer
            // title is cut with an ellipsis, e.g. on a 1080px-wide screen the limit is 540px.
            titleView.maxWidth = getScreenWidth(activity) / 2
            titleView.ellipsize = TextUtils.TruncateAt.END
            titleView.maxLines = 1
            topBar.setCenterView(titleView)
            // 返回按钮
            val backButton = QMUIAlphaImageButton(activity)
            // A 40dp square minus 10dp padding on every side leaves a 20dp area for the icon,
            // which FIT_XY stretches to fill.
            val backParams = RelativeLayout.LayoutParams(dp2px(activity, 40), dp2px(activity, 40))
            backParams.addRule(RelativeLayout.CENTER_VERTICAL)
            backButton.layoutParams = backParams
            backButton.scaleType = ImageView.ScaleType.FIT_XY
            backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            // Back presses are delegated to the activity's own back handling.
            backButton.setOnClickListener { activity.onBackPressed() }
            val padding = dp2px(activity, 10)
            backButton.setPadding(padding, padding, padding, padding)
            topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
            // 右侧文字（隐藏）
            val rightText = QMUIAlphaTextView(activity)
            rightText.setTextColor(ContextCompat.getColor(activity, cn.welverex.lzm.common.R.color.c1))
            rightText.text = ""
            // The right text is empty, GONE and has a no-op click listener, so it takes no space
            // and reacts to nothing.
            rightText.visibility = View.GONE
            rightText.setPadding(QMUIDisplayHelper.dp2px(activity, 20), 0, QMUIDisplayHelper.dp2px(activity, 15), 0)
            val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
            rightText.gravity = Gravity.CENTER_VERTICAL
            rightText.setOnClickListener { }
            topBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
            // If either colour call throws, the stack trace is printed and setup carries on with
            // light mode and the wrapper.
            try {
                topBar.setBackgroundColor(ContextCompat.getColor(activity, cn.welverex.lzm.common.R.color.c11))
                QMUIStatusBarHelper.translucent(activity, ContextCompat.getColor(activity, cn.welverex.lzm.common.R.color.c11))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // 设置页面时状态栏字体为黑色
            QMUIStatusBarHelper.setStatusBarLightMode(activity)
            // Passes the wrapper the three views built above together with the top bar, then sets
            // its left-image visibility to GONE.
            QMUITopBarWrapper(backButton, titleView, rightText, topBar).setLeftImageVisibility(View.GONE)
        }
        requireView().findViewById<TextView>(R.id.tvGoUpdate).setOnClickListener {
            // Hands the hosting activity to AppUpdateServiceUtils.checkUpdate, passing 2, true and
            // "setting" as they stand.
            AppUpdateServiceUtils.checkUpdate(requireActivity(), 2, true, "setting")
        }

    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume; this uses the scaffold module's R.color.c11, while setup uses
        // the common module's c11.
        QMUIStatusBarHelper.translucent(requireActivity(), ContextCompat.getColor(requireContext(), R.color.c11))
        QMUIStatusBarHelper.setStatusBarLightMode(requireActivity())
    }
}
