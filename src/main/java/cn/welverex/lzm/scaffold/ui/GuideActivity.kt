/*
 * Gates app entry on protocol consent. Setup goes straight to MainActivity when the stored
 * agreement flag is true. Otherwise it shows ProtocolAgreeDialog, or reuses one already held, and
 * waits for its answer. A back press or a refusal ends the whole task.
 */
package cn.welverex.lzm.scaffold.ui

import android.app.Activity
import android.content.Intent

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.scaffold.ui.dialog.ProtocolAgreeDialog

/**
 * 引导页：首次启动时请用户同意《用户协议》和《隐私政策》，同意后回到 MainActivity 继续启动，
 * 不同意则退出。
 */
class GuideActivity : BaseActivity() {

    override fun setup() {
        setContentView(R.layout.activity_guide)

        if (SpAccessor.getBool(SpAccessor.USER_AGREE_ALL_PROTOCOL, false)) {
            enterApp()
            return
        }
        // A dialog kept across a configuration change is reused, so it is not shown twice.
        val dialog = supportFragmentManager.findFragmentByTag(ProtocolAgreeDialog.TAG) as? ProtocolAgreeDialog
            ?: ProtocolAgreeDialog().also { it.show(supportFragmentManager, ProtocolAgreeDialog.TAG) }
        // The listener is reassigned on every setup, so a dialog restored after recreation calls
        // back into the current activity rather than a destroyed one.
        dialog.onAgreeListener = { isAgree ->
            if (isAgree) {
                enterApp()
            } else {
                finishAffinity()
            }
        }
    }

    /**
     * 回到 MainActivity，由它继续登录/主页的判断
     */
    private fun enterApp() {
        MainActivity.lunch(this)
        // Finishing removes the guide from the back stack, so pressing back in MainActivity does
        // not land here.
        finish()
    }

    override fun onBackPressed() {
        // 未同意协议时返回即退出
        finishAffinity()
    }

    companion object {
        fun lunch(activity: Activity) {
            activity.startActivity(Intent(activity, GuideActivity::class.java))
        }
    }
}
