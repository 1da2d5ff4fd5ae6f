/*
 * Shows a static rent description screen: setup inflates its layout and builds a QMUI top bar with
 * a bold centered title, a back button that finishes the activity and a hidden right text button,
 * then sets the bar and status bar color and light status bar mode.
 */
package cn.welverex.lzm.property.ui.rent

import android.content.Context
import android.content.Intent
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
import cn.welverex.lzm.property.R

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

@Route(path = "/property/RentDesActivity")
class RentDesActivity : BaseActivity() {
    companion object {
        fun lunch(context: Context) {
            val intent = Intent(context, RentDesActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun setup() {
        setContentView(R.layout.property_activity_rent_des)

        val mTopBar = findViewById<QMUITopBarLayout>(R.id.toolBar)
        var title = R.string.rent_des
        // c8 is used both for the bar background and for the status bar tint applied below.
        var titleColor = R.color.c8
        var backImg = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        var backImgColor = cn.welverex.lzm.common.R.color.c1
        //中间标题
        val centerTitleRes = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(title)
            visibility = View.VISIBLE
            // Caps the title at half the screen width, so on a 1080 px wide screen it is at most
            // 540 px, with longer text ellipsized at the end on one line.
            maxWidth = getScreenWidth(context) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        mTopBar.setCenterView(centerTitleRes)
        //左键
        val leftImageButton = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(dp2px(context, 40),
                    dp2px(context, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(backImg)
            setOnClickListener {
                finish()
            }
            // 10dp of padding on each side of the 40dp square leaves 20dp for the FIT_XY back
            // image.
            dp2px(context, 10).also { setPadding(it, it, it, it) }
        }
        mTopBar.addLeftView(leftImageButton, cn.welverex.lzm.common.R.id.left_back_icon)
        //右键button
        val rightButton: TextView = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(context, backImgColor))
            text = ""
            visibility = View.GONE
            // Padding is 20dp on the left and 15dp on the right and uses QMUI's converter rather
            // than the common dp2px.
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        }.also {
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            it.gravity = Gravity.CENTER_VERTICAL
            it.setOnClickListener {}
            mTopBar.addRightView(it, cn.welverex.lzm.common.R.id.top_bar_right_text, params)
        }

        //设置公共属性
        try {
            mTopBar.setBackgroundColor(ContextCompat.getColor(this, titleColor))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, titleColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        // The wrapper is built from all three bar views plus the bar itself, and the result is not
        // kept.
        QMUITopBarWrapper(leftImageButton, centerTitleRes, rightButton, mTopBar)
    }

}
