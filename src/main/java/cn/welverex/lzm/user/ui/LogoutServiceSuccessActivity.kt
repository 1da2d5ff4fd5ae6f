package cn.welverex.lzm.user.ui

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

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.StringUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.screenWidth
import cn.welverex.lzm.user.R

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 注销账号：检查通过（没有未完成的业务）。下一步到验证码页 "/user/LoginServiceCodeActivity" 确认注销。
 */
@Route(path = "/user/LogoutServiceSuccessActivity")
class LogoutServiceSuccessActivity : BaseActivity() {

    override fun setup() {
        setContentView(R.layout.activity_logout_service_check_ok)
        val mTopBarLayout: QMUITopBarLayout = findViewById(R.id.tool_bar)
        val mCenterView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.log_out_apply)
            visibility = View.VISIBLE
            maxWidth = screenWidth / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        mTopBarLayout.setCenterView(mCenterView)
        val mLeftBackImageButton = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            setOnClickListener { finish() }
            val padding = dp2px(10)
            setPadding(padding, padding, padding, padding)
        }
        mTopBarLayout.addLeftView(mLeftBackImageButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val mRightView = QMUIAlphaTextView(this).apply {
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(this@LogoutServiceSuccessActivity, 20), 0,
                QMUIDisplayHelper.dp2px(this@LogoutServiceSuccessActivity, 15), 0)
        }
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        mRightView.gravity = Gravity.CENTER_VERTICAL
        mTopBarLayout.addRightView(mRightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        try {
            mTopBarLayout.setBackgroundColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(mLeftBackImageButton, mCenterView, mRightView, mTopBarLayout)

        findViewById<TextView>(R.id.tvPhone).text =
            getString(R.string.log_out_check_ok_phone, StringUtil.showPhoneNumber(SpAccessor.getUserPhone()))
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            ARouterUtil.navigation(this, "/user/LoginServiceCodeActivity")
            finish()
        }
    }

    companion object {
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/user/LogoutServiceSuccessActivity")
        }
    }
}
