/*
 * Lets the user pick an express company and returns the choice to the screen that opened it. A
 * caller starts it through launchForResult with a request code. The screen builds the same top bar
 * as the express entry screen and then waits for an ExpressEventMessage carrying the select
 * action. When that message arrives, the chosen ExpressCompanyBean is put under the key
 * "ExpressCompanyBean" in the activity's own intent. The screen then sets RESULT_OK and finishes,
 * so the caller gets the bean back with its request code.
 */
package cn.welverex.lzm.express.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.express.entity.ExpressCompanyBean
import cn.welverex.lzm.express.event.ExpressEventMessage

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import org.greenrobot.eventbus.Subscribe

/**
 * 选择快递公司列表
 */
@Route(path = "/express/ExpressCompanyActivity")
class ExpressCompanyActivity : BaseActivity() {


    companion object {

        /**
         * Passing a request code to ARouter's navigation starts the activity for a result, so the
         * setResult call in onMessageEvent reaches this activity's onActivityResult under that
         * code.
         */
        fun launchForResult(activity: AppCompatActivity, requestCode: Int) {

            ARouterUtil.getARouter()
                .build("/express/ExpressCompanyActivity")
                .navigation(activity, requestCode)

        }

    }


    override fun useEvent() = true


    override fun setup() {
        setContentView(cn.welverex.lzm.express.R.layout.express_activity_company)

        val toolBar = findViewById<QMUITopBarLayout>(cn.welverex.lzm.express.R.id.toolBar)
        val barColor = cn.welverex.lzm.express.R.color.c9

        // Centered, single-line bold title limited to half the screen width
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(cn.welverex.lzm.express.R.string.title_activity_express_company)
        titleView.visibility = View.VISIBLE
        // The title is limited to half the screen width and cut with an ellipsis, the same as on
        // the entry screen.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // Hidden right-side text action with no click behaviour
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        toolBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // A failed colour lookup is only printed, and light status-bar mode below is still
        // applied.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, barColor))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, barColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)
    }


    /**
     * With no thread mode given, EventBus uses POSTING, so this handler runs on whichever thread
     * posted the message.
     */
    @Subscribe
    fun onMessageEvent(message: ExpressEventMessage?) {

        if (null == message) {
            return
        }

        // Only the select action is handled; any other action string falls through and is ignored.
        when (message.action) {
            "app/express/ExpressCompanyActivity/select" -> {
                // Reuses the intent that launched this screen as the result, so any extras it
                // already held go back to the caller together with the bean.
                val intent = intent
                // obj must be an ExpressCompanyBean; any other type, or null, makes this non-null
                // cast throw ClassCastException.
                intent.putExtra("ExpressCompanyBean", message.obj as ExpressCompanyBean)
                // The result is set before finish so that it is delivered when the activity
                // closes.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }


}
