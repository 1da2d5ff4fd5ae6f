/*
 * Shows a centered, dialog-like prompt for a new app version, built from an Update passed in the
 * intent. Confirm starts a download through DownloadUtil and closes; cancel sets RESULT_OK and
 * closes. A forced update hides cancel and ignores back.
 */
package cn.welverex.lzm.user.ui

import android.app.Activity
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.data.bean.Update
import cn.welverex.lzm.user.utils.DownloadUtil
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import kotlinx.android.synthetic.main.activity_update_prompt.*
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * description：app新版本提示界面
 */
@Route(path = "/user/update")
class UpdatePromptActivity : BaseActivity() {

    /**
     * Set once in setup from the intent. It stays null when the extra is missing or is not an
     * Update, which disables both buttons and makes back do nothing.
     */
    private var mUpdate: Update? = null

    companion object {
        const val UPDATE_KEY = "update"
    }

    override fun setup() {
        setContentView(R.layout.activity_update_prompt)

        window?.run {
            // The 48dp side padding, together with MATCH_PARENT width, WRAP_CONTENT height and
            // center gravity, makes the window a centered card narrower than the screen.
            decorView.setPadding(QMUIDisplayHelper.dpToPx(48), 0, QMUIDisplayHelper.dpToPx(48), 0)
            val lp = attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = lp
            setGravity(Gravity.CENTER)
        }
        setFinishOnTouchOutside(false)
        mUpdate = intent?.getSerializableExtra(UPDATE_KEY) as? Update
        if (mUpdate == null) {
            tvConfirm.isEnabled = false
            ivCancel.isEnabled = false
            return
        }

        tvUpdateVersion.text = String.format("发现新版本 %s", mUpdate!!.targetVersion)
        tvMsg.text = mUpdate!!.message
        tvMsg.movementMethod = ScrollingMovementMethod.getInstance()
        // isForce == 1 marks a forced update: the cancel button is removed and onBackPressed
        // ignores back, so confirm is the only way out.
        if (mUpdate!!.isForce == 1) {
            ivCancel.visibility = View.GONE
        }
        tvConfirm.setOnClickListener {
            DownloadUtil.download(this, mUpdate!!.url, mUpdate!!.hash!!)
            finish()
        }
        ivCancel.setOnClickListener {
            // RESULT_OK here means the prompt was dismissed. The confirm path finishes without
            // setting any result.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onBackPressed() {
        // Back closes only when an update was loaded and is not forced. With mUpdate null the let
        // block is skipped and nothing happens.
        mUpdate?.let { if (it.isForce != 1) super.onBackPressed() }
    }
}
