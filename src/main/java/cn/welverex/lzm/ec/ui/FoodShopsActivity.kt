/*
 * Hosts the food shops screen in the same way as the goods screen, reading only the group_name
 * extra from the intent. setup inflates the layout and builds the top bar in code: a bold one-line
 * title, a back button that finishes the activity and a hidden right-hand text view. It then
 * passes the three views and the bar to QMUITopBarWrapper to show the name, and places a
 * FoodShopsFragment in the frameLayout container.
 */
package cn.welverex.lzm.ec.ui

import com.alibaba.android.arouter.facade.annotation.Route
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
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.ui.fragment.FoodShopsFragment
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

@Route(path = "/ec/FoodShopsActivity")
class FoodShopsActivity : BaseActivity() {
    override fun setup() {
        setContentView(R.layout.ec_activity_food_shops)
        // This can be null if the extra is missing, and it is passed unchanged to resetCenterText.
        val groupName = intent.getStringExtra("group_name")
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        val backIcon: Int = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val topBarTitleColor: Int = cn.welverex.lzm.common.R.color.c1
        val topBarBgColor: Int = cn.welverex.lzm.common.R.color.c11
        // Starts empty and GONE, and the title is left to resetCenterText. Its width is capped at
        // half of getScreenWidth's result, with an ellipsis at the end of the single line.
        val centerTV = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = ""
            visibility = View.GONE
            maxWidth = getScreenWidth(this@FoodShopsActivity) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        topBar.setCenterView(centerTV)
        // A fixed 40 by 40 square, centred vertically. FIT_XY stretches the icon inside the equal
        // padding.
        val backIv = QMUIAlphaImageButton(this).apply {
            val padding = context.dp2px(10)
            layoutParams = RelativeLayout.LayoutParams(context.dp2px(40), context.dp2px(40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(backIcon)
            // Tapping it finishes this activity through FoodShopsBackClickListener.
            setOnClickListener(FoodShopsBackClickListener(this@FoodShopsActivity))
            setPadding(padding, padding, padding, padding)
        }
        topBar.addLeftView(backIv, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        // Created empty and GONE. FoodShopsRightClickListener has an empty onClick body.
        val rightTV = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(context, topBarTitleColor))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener(FoodShopsRightClickListener())
        }
        topBar.addRightView(rightTV, cn.welverex.lzm.common.R.id.top_bar_right_text, rightLayoutParams)
        // An exception from the colour lookup or the translucent status bar call is printed and
        // swallowed, so setup still reaches the lines after this block.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, topBarBgColor))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, topBarBgColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This runs outside the try block, so light mode applies even if the colouring failed.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backIv, centerTV, rightTV, topBar).resetCenterText(groupName)
        // getInstance always receives the literal 1 here, whatever the intent carries. replace
        // removes any fragment already in frameLayout, and commit() queues the change.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.frameLayout, FoodShopsFragment.getInstance(1))
        }.commit()
    }
}
