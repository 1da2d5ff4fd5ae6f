/*
 * A test screen, reachable through the router path given on the class, for firing a jump by hand.
 * It builds its own top bar in code, then waits for the button. Each click reads the type, id,
 * title and URL fields, checks the type and id, packs the four values into a JumpEntity and hands
 * it to RouterJumpUtil.onJump.
 */
package cn.welverex.lzm.connector.common.lab

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.common.R as CommonR

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.textfield.TextInputEditText
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

@Route(path = "/connector/xlab")
class JumpTestActivity: BaseActivity() {

    override fun setup() {
        // This must run before any findViewById call below, since every view looked up here comes
        // from this layout.
        setContentView(R.layout.activity_jump_test)

        // Title bar: centered title, back button on the left, hidden text action on the right.
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)

        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.jump_test)
        titleView.visibility = View.VISIBLE
        // Together with one line and END ellipsizing, this keeps a long title to half the screen,
        // e.g. 540 px on a 1080 px wide screen, ending in an ellipsis.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        // A 40 dp square with 10 dp padding on each side leaves a 20 dp area that FIT_XY stretches
        // the icon to fill.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBar.addLeftView(backButton, CommonR.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        // The right text action has no behaviour on this screen.
        rightText.setOnClickListener { }
        topBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)

        // If the colour lookup or the translucent call throws, the trace is printed and setup goes
        // on with the bar's default background. The light-mode call that follows still runs.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, CommonR.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, CommonR.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, topBar)

        //click. button for calling on jump.
        findViewById<Button>(R.id.btnLabJump).setOnClickListener {
            // The fields are looked up and read inside the listener, so each click uses the text
            // as it is at that moment, trimmed of outer spaces.
            val jumpTypeET = findViewById<TextInputEditText>(R.id.etJumpType)
            val jumpType = jumpTypeET.text.toString().trim()

            val jumpIdET = findViewById<TextInputEditText>(R.id.etJumpId)
            val jumpId = jumpIdET.text.toString().trim()

            val jumpTitleET = findViewById<TextInputEditText>(R.id.etJumpTitle)
            val jumpTitle = jumpTitleET.text.toString().trim()

            val jumpUrlET = findViewById<TextInputEditText>(R.id.enJumpUrl)
            val jumpUrl = jumpUrlET.text.toString().trim()

            if (jumpType.isEmpty()){
                toast(this, "跳转码不能为空")
                return@setOnClickListener
            }

            // A type that isn't an integer, such as "a1", ends the click with no toast.
            val jumpTypeInt = jumpType.toIntOrNull() ?: return@setOnClickListener
            // An empty id becomes 0 and "12" becomes 12. A non-numeric id such as "x" ends the
            // click with no message.
            val jumpIdInt = if (jumpId.isEmpty()) 0 else jumpId.toIntOrNull() ?: return@setOnClickListener

            /** 快捷调用跳转 */
            val jumpEntity = JumpEntity(
                    jumpTypeInt,
                    jumpIdInt,
                    jumpUrl,
                    jumpTitle
            )
            // The type goes both as its own argument and inside the entity. Title and URL may be
            // empty strings.
            RouterJumpUtil.onJump(this, jumpTypeInt, jumpEntity)

        }

    }
}
