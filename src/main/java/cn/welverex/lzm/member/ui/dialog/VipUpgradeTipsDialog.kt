/*
 * Shows a level-up dialog for a member level code. The background and flower images come from
 * VipLevelImgUtils and the title from getLevelName, while a background image pulses in scale until
 * the dialog is dismissed. setLayout makes the window full width and centred, and dismiss stops
 * the pulse.
 */
package cn.welverex.lzm.member.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.welverex.lzm.connector.member.util.VipLevelImgUtils
import cn.welverex.lzm.member.R

class VipUpgradeTipsDialog(context: Context, vipLevel: String) : Dialog(context, R.style.my_dialog_style) {
    private var animation: ScaleAnimation

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_vip_level_upgrade_layout, null))
        setLayout()
        findViewById<LinearLayout>(R.id.llVip).setBackgroundResource(VipLevelImgUtils.getVipLevelUpgradeImg(vipLevel))
        findViewById<ImageView>(R.id.ivVipLevelFlower).setImageResource(VipLevelImgUtils.getVipLevelFlowerImg(vipLevel))
        val textView = findViewById<TextView>(R.id.tvVipLevel)
        textView.text = getLevelName(vipLevel)
        findViewById<TextView>(R.id.tvOk).setOnClickListener({
            if (this.isShowing) {
                this.dismiss()
            }
        })
        // Scales between 83% and 100% around the view's centre; REVERSE with INFINITE repeat makes
        // it grow and shrink, one direction per second, with no end.
        animation = ScaleAnimation(0.83f, 1.0f, 0.83f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 1000
        // Keeps the starting 0.83 scale applied before the animation begins.
        animation.fillBefore = true
        animation.repeatMode = Animation.REVERSE
        animation.repeatCount = Animation.INFINITE
        findViewById<ImageView>(R.id.ivBg).startAnimation(animation)
        animation.start()
    }

    private fun setLayout() {
        val window = getWindow()
        if (null != window) {
            val decorView = window.decorView
            // Zero decor padding lets the content span the full screen width, unlike the 55 dp
            // inset of the error dialog.
            decorView.setPadding(0, 0, 0, 0)
            val attributes = window.attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = attributes
            window.setGravity(Gravity.CENTER)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing and cancelling are needed because the infinite repeat never ends on its own.
        findViewById<ImageView>(R.id.ivBg).clearAnimation()
        animation.cancel()
    }

    /**
     * Maps level codes L1 through L6 to their display names; any other code, such as "L7", is
     * shown unchanged.
     */
    private fun getLevelName(vipLevel: String) = when (vipLevel) {
        "L1" -> "大众会员"
        "L2" -> "青铜会员"
        "L3" -> "白银会员"
        "L4" -> "黄金会员"
        "L5" -> "铂金会员"
        "L6" -> "钻石会员"
        else -> vipLevel
    }
}
