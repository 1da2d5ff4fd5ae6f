/*
 * Lets the user confirm a logout request. setup() builds the same QMUI top bar as the other user
 * screens, creates a loading dialog and wires tvSubmit to LoginVm.logoutService. That call gets
 * three callbacks. Success opens LogoutServiceSuccessActivity, failure opens
 * LogoutServiceErrorActivity with the value it receives, and a Boolean callback shows or closes
 * the dialog. The dialog is kept in a field so onDestroy can close it.
 */
package cn.welverex.lzm.user.ui

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.screenWidth
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.LoginVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_log_out_service.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/LogoutServiceActivity")
class LogoutServiceActivity : BaseActivity() {
    /**
     * Created on first access, which is the first tap on tvSubmit. ViewModelProviders.of(this)
     * scopes LoginVm to this activity, so the same instance comes back across configuration
     * changes.
     */
    val loginVm: LoginVm by lazy {
        ViewModelProviders.of(this)[LoginVm::class.java]
    }

    /**
     * Null until setup() runs. The safe calls in the callbacks and in onDestroy allow for that.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun setup() {
        setContentView(R.layout.activity_log_out_service)
        val mTopBarLayout: QMUITopBarLayout = findViewById(R.id.tool_bar)
        val mCenterView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.log_out_apply)
            visibility = View.VISIBLE
            // At most half the screen width, e.g. 540 px on a 1080 px screen. Longer titles end in
            // an ellipsis on one line.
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
            // A plain finish(). This class does not override it, so back only closes this
            // activity.
            setOnClickListener { finish() }
            val padding = dp2px(10)
            setPadding(padding, padding, padding, padding)
        }
        mTopBarLayout.addLeftView(mLeftBackImageButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val mRightView = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@LogoutServiceActivity, cn.welverex.lzm.common.R.color.c1))
            text = ""
            // Empty and GONE, so only the back button and the title show in the bar.
            visibility = View.GONE
            setPadding(
                QMUIDisplayHelper.dp2px(this@LogoutServiceActivity, 20),
                0,
                QMUIDisplayHelper.dp2px(this@LogoutServiceActivity, 15),
                0
            )
        }
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        mRightView.gravity = Gravity.CENTER_VERTICAL
        mRightView.setOnClickListener { }
        mTopBarLayout.addRightView(mRightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // Errors while colouring the bar or the status bar are printed and swallowed, so setup()
        // still reaches the dialog and the tvSubmit listener.
        try {
            mTopBarLayout.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    cn.welverex.lzm.common.R.color.c11
                )
            )
            com.qmuiteam.qmui.util.QMUIStatusBarHelper.translucent(
                this, ContextCompat.getColor(
                    this,
                    cn.welverex.lzm.common.R.color.c11
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(mLeftBackImageButton, mCenterView, mRightView, mTopBarLayout)

        // Built once per setup() and reused for every tap on tvSubmit.
        loadingDialog = LoadingDialog(this@LogoutServiceActivity, "正在加载中")
        tvSubmit.setOnClickListener {
            loginVm.logoutService({
                // The success screen opens on top; this activity is not finished here.
                LogoutServiceSuccessActivity.lunch(this@LogoutServiceActivity)
            }, {
                // The failure value is passed on as the reason list that
                // LogoutServiceErrorActivity turns into numbered lines.
                LogoutServiceErrorActivity.lunch(this@LogoutServiceActivity, it)
            }, {
                // The third callback receives a Boolean: true shows the loading dialog, false
                // closes it. The when covers both values.
                when (it) {
                    true -> loadingDialog?.show()
                    false -> loadingDialog?.close()
                }
            })
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Closes the dialog if it is still showing when the activity is destroyed.
        loadingDialog?.close()
    }
}
