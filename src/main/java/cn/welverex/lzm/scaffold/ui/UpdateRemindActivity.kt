/*
 * Shows the new-version reminder page, reached through an ARouter path. setup inflates the layout,
 * then builds the top bar by hand: a bold centred title, a left back button that finishes the
 * activity, and an empty, hidden right text view. It then colours the bar and status bar and wires
 * the go-update button to AppUpdateServiceUtils.checkUpdate.
 */
package cn.welverex.lzm.scaffold.ui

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
import cn.welverex.lzm.connector.update.AppUpdateServiceUtils
import cn.welverex.lzm.scaffold.R

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**有新版本更新提醒页面*/
@Route(path = "/scaffold/UpdateRemindActivity")
class UpdateRemindActivity : BaseActivity() {

    override fun setup() {
        setContentView(R.layout.activity_update_remind)
        val qmuiTopBarView = findViewById<QMUITopBarLayout>(R.id.tool_bar)
        val title = R.string.update_remind
        val icon = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val titleColor = cn.welverex.lzm.common.R.color.c1
        val barColor = cn.welverex.lzm.common.R.color.c11
        val mContext = this

        //标题
        val titleView = TextView(mContext)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(title)
        titleView.visibility = View.VISIBLE
        // Capped at half the screen width on a single line, so on a 1080 px wide screen any title
        // wider than 540 px is cut with an ellipsis.
        titleView.maxWidth = getScreenWidth(mContext) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        qmuiTopBarView.setCenterView(titleView)


        //左图标
        val backImageButton = QMUIAlphaImageButton(mContext)
        // A 40dp square with 10dp padding on every side leaves 20dp for the icon, which FIT_XY
        // stretches to fill.
        val layoutParams = RelativeLayout.LayoutParams(mContext.dp2px(40),
            mContext.dp2px(40))
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backImageButton.layoutParams = layoutParams
        backImageButton.scaleType = ImageView.ScaleType.FIT_XY
        backImageButton.setImageResource(icon)
        backImageButton.setOnClickListener { finish() }
        val imagePadding = mContext.dp2px(10)
        backImageButton.setPadding(imagePadding, imagePadding, imagePadding, imagePadding)
        qmuiTopBarView.addLeftView(backImageButton, cn.welverex.lzm.common.R.id.left_back_icon)

        //右文字
        val rightTextPaddingLeftDp: Int = 20
        val rightTextPaddingRightDp: Int = 15
        val rightTextView = QMUIAlphaTextView(mContext)
        rightTextView.setTextColor(ContextCompat.getColor(mContext, titleColor))
        rightTextView.text = ""
        // Added empty and GONE, so it takes no space in the bar until it is given text and made
        // visible.
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(mContext, rightTextPaddingLeftDp),
            0,
            QMUIDisplayHelper.dp2px(mContext, rightTextPaddingRightDp),
            0)
        val rightLayoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener({ view -> })

        qmuiTopBarView.addRightView(rightTextView,
            cn.welverex.lzm.common.R.id.top_bar_right_text,
            rightLayoutParams)

        // If the colour lookup or translucent setup throws, only the stack trace is printed and
        // setup carries on with the default bar colour.
        try {
            qmuiTopBarView.setBackgroundColor(ContextCompat.getColor(this, barColor))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, barColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Sits outside the try, so light mode is applied even when the colouring above failed.
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        QMUITopBarWrapper(backImageButton, titleView, rightTextView, qmuiTopBarView)

        findViewById<TextView>(R.id.tvGoUpdate).apply {
            setOnClickListener {
                // Each tap starts a new checkUpdate call with this activity as the context.
                AppUpdateServiceUtils.checkUpdate(this@UpdateRemindActivity,
                    2,true,"setting")
            }
        }

    }
}
