/*
 * Shows an authorization request carried by a push message and lets the user confirm or refuse it.
 * setup builds the title bar by hand, reads the PushMessage from the intent and branches on its
 * verifyStatus. Status 0 asks the server through UserVm.check whether the request can be acted on.
 * 111 and 222 show the already-settled outcome. A button click stores the choice in status and
 * sends it through UserVm.auth. On success the message is marked 111 or 222 and handed to
 * PushServiceHelper.putMsg. The loading dialog is shown before each request and closed in the
 * matching result handler.
 */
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.UserVm
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.user_activity_user_auth.*

@Route(path = "/user/UserAuthActivity")
class UserAuthActivity : BaseActivity(), View.OnClickListener {

    companion object {
        private const val MESSAGE_KEY = "message"

        private const val REFUSE = 2
        private const val CONFIRM = 1

        fun lunch(context: Context, message: PushMessage) {
            val postcard = ARouterUtil.getARouter().build("/user/UserAuthActivity")
            postcard.withSerializable(MESSAGE_KEY, message)
            postcard.navigation(context)
        }

    }

    // Null when the extra is missing. Then no verifyStatus branch runs, and clicks change status
    // but send nothing.
    private var message: PushMessage? = null

    /**
     * 1: 同意选项
     * 2：拒绝选项
     */
    private var status: Int = 0

    private lateinit var userVm: UserVm
    private var loadingDialog: LoadingDialog? = null

    override fun setup() {
        setContentView(R.layout.user_activity_user_auth)

        // 标题栏：居中标题、左侧返回按钮、隐藏的右侧文字按钮
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_verify_employee)
        titleView.visibility = View.VISIBLE
        // Half the screen width, one line and end ellipsis keep a long title from running into the
        // side views.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        // The right text button is empty, hidden and has a no-op click, but it is still registered
        // with the title bar and passed to QMUITopBarWrapper.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If the color lookup or translucent status bar call throws, the exception is printed and
        // setup continues, so light mode and the rest still apply.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, titleBar)

        userVm = ViewModelProviders.of(this).get(UserVm::class.java)
        loadingDialog = LoadingDialog(this, ResUtil.str(R.string.data_loading))
        tvConfirm.setOnClickListener(this)
        tvRefuse.setOnClickListener(this)

        message = intent?.getSerializableExtra(MESSAGE_KEY) as? PushMessage
        message?.apply {
            tvContent.text = content
            // Any verifyStatus other than 0, 111 or 222 matches no branch and leaves the layout as
            // inflated.
            when (verifyStatus) {
                /**
                 * 检查权限结果
                 */
                0 -> {
                    loadingDialog?.show()
                    checkAccessable(userId, companyId)
                }
                /**
                 * 已确认授权
                 */
                111 -> {
                    llBtnArea.visibility = View.GONE
                    tvStatus.visibility = View.VISIBLE
                    tvStatus.setText(R.string.already_confirm)
                }
                /**
                 * 已取消授权
                 */
                222 -> {
                    llBtnArea.visibility = View.GONE
                    tvStatus.visibility = View.VISIBLE
                    tvStatus.setText(R.string.already_refuse)
                }
            }
        }
    }

    private fun checkAccessable(userId: Int, companyId: Int) {
        userVm.check(userId, companyId).observe(this, Observer { res ->
            when (res.state) {
                // The cast expects "type" to be a Double, e.g. 1.0 becomes 1. Null data, a missing
                // key or another type throws here. States other than Success and Failure are
                // ignored, so the loading dialog stays up until a result arrives.
                ResourceState.Success -> onCheckResult(true, (res.data!!["type"] as Double).toInt(), "")
                ResourceState.Failure -> onCheckResult(false, -1, res.message)
                else -> {}
            }
        })
    }

    // On success, type 1 shows the buttons and type 2 shows can_not_confirm. Any other type only
    // closes the dialog and leaves the views unchanged. A failure always shows unknown_status.
    private fun onCheckResult(isSuccess: Boolean, status: Int, msg: String?) {
        loadingDialog?.close()
        if (isSuccess) {
            /**
             * 状态字段解析，如下：
             * 1：符合接管条件
             * 2：不符合接管条件
             */
            if (status == 1) {
                llBtnArea.visibility = View.VISIBLE
                tvStatus.visibility = View.GONE
            } else if (status == 2) {
                llBtnArea.visibility = View.GONE
                tvStatus.visibility = View.VISIBLE
                tvStatus.setText(R.string.can_not_confirm)
            }
        } else {
            llBtnArea.visibility = View.GONE
            tvStatus.visibility = View.VISIBLE
            tvStatus.setText(R.string.unknown_status)
        }
    }

    // status is sent as CONFIRM (1) or REFUSE (2). As in checkAccessable, only Success and Failure
    // reach the handler.
    private fun auth(userId: Int, companyId: Int, status: Int) {
        userVm.auth(userId, companyId, status).observe(this, Observer { res ->
            when (res.state) {
                ResourceState.Success -> onAuthComplete(true, "")
                ResourceState.Failure -> onAuthComplete(false, res.message)
                else -> {}
            }
        })
    }

    private fun onAuthComplete(isSuccess: Boolean, msg: String?) {
        loadingDialog?.close()
        if (isSuccess) {
            TipManager.showDialog(this, ResUtil.str(R.string.dialog_tip_title), ResUtil.str(R.string.confirm_success))
            // Only the two buttons are hidden. On failure nothing here runs except closing the
            // dialog, so the buttons stay and the user can try again.
            tvConfirm.visibility = View.GONE
            tvRefuse.visibility = View.GONE

            message?.let {
                // The outcome is written onto the message before it is stored, so it carries the
                // same 111/222 values that setup's settled-state branches display.
                it.verifyStatus = if (status == CONFIRM) 111 else 222
            }
            PushServiceHelper.putMsg(message)

            tvStatus.visibility = View.VISIBLE
            if (status == CONFIRM) {
                tvStatus.setText(R.string.already_confirm)
            } else {
                tvStatus.setText(R.string.already_refuse)
            }
        }
    }

    override fun onClick(v: View) {

        // A click on any other view leaves status unchanged, so the previous choice, or 0, is
        // sent.
        when (v.id) {
            R.id.tvConfirm -> {
                status = CONFIRM
            }
            R.id.tvRefuse -> {
                status = REFUSE
            }
        }
        // Each click sends a new request while the buttons are visible. With no message, no dialog
        // is shown and no request is made.
        message?.apply {
            loadingDialog?.show()
            auth(userId, companyId, status)
        }
    }
}
