/*
 * Shows why a logout request was refused. lunch() routes here with a list of reason keys. setup()
 * builds the top bar, then turns each key into one line of tvErrorTxt through getMessage. Only the
 * first five lines get circled numbers, because numbers holds five symbols. tvSubmit and the back
 * button both just finish the screen.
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

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.screenWidth
import cn.welverex.lzm.user.R

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_logout_service_error.*

import java.util.ArrayList
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/LogoutServiceErrorActivity")
class LogoutServiceErrorActivity : BaseActivity() {
    override fun setup() {
        setContentView(R.layout.activity_logout_service_error)
        val mTopBarLayout: QMUITopBarLayout = findViewById(R.id.tool_bar)
        val mCenterView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            // Same title string as LogoutServiceActivity, so the request and its error screen
            // share a heading.
            text = getString(R.string.log_out_apply)
            visibility = View.VISIBLE
            // Half the screen width at most, e.g. 540 px on a 1080 px screen, with an ellipsis on
            // one line.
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
            setTextColor(ContextCompat.getColor(this@LogoutServiceErrorActivity, cn.welverex.lzm.common.R.color.c1))
            text = ""
            // Empty and GONE, so only the back button and the title take space in the bar.
            visibility = View.GONE
            setPadding(
                QMUIDisplayHelper.dp2px(this@LogoutServiceErrorActivity, 20),
                0,
                QMUIDisplayHelper.dp2px(this@LogoutServiceErrorActivity, 15),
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
        // A failure while colouring the bar or the status bar is printed and ignored, so the
        // reasons are still filled in below.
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
        // "context" holds the reason keys put there by lunch().
        var list = intent.getStringArrayListExtra("context")
        // i selects the prefix, so numbers[i] is read only while i is below 5.
        val numbers = mutableListOf("①", "②", "③", "④", "⑤")
        var errorText = ""
        var i = 0
        // The first five reasons are prefixed with a circled number, the rest are listed plain
        list.forEach {
            // Only the first reason finds errorText empty. It gets no leading newline, so \n
            // separates lines but never ends the text. An empty list leaves tvErrorTxt blank.
            if (errorText.isNullOrEmpty()) {
                errorText = numbers[i] + getMessage(it)
            } else {
                if (i < 5) {
                    errorText += "\n" + numbers[i] + getMessage(it)
                } else {
                    // Example: six keys give lines ① to ⑤ and then a sixth line with no number,
                    // because i is 5 there.
                    errorText += "\n" + getMessage(it)
                }
            }
            // Counts every reason, including unknown keys, so numbering follows list position.
            i++
        }
        // The text is set once, after the whole list is read.
        tvErrorTxt.text = errorText
        tvSubmit.setOnClickListener {
            finish()
        }
    }

    /**
     * Maps each known key (shopping, food, opsMall, express, meeting) to a message about
     * unfinished orders in that section. Each message starts with a space that separates it from
     * the circled number. An unknown key gives an empty string, so its line shows only the number,
     * or nothing at all past the fifth line.
     */
    private fun getMessage(reason: String): String {
        return when (reason) {
            "shopping" -> " 商城有未完成的订单"
            "food" -> " 美食有未完成的订单"
            "opsMall" -> " 积分商城有未完成的订单"
            "express" -> " 快递有未完成的订单"
            "meeting" -> " 会议室预定有未完成的订单"
            else -> ""
        }
    }

    companion object {
        /**
         * list must really be an ArrayList. It is cast, not copied, because withStringArrayList
         * takes an ArrayList; any other MutableList type fails the cast with ClassCastException.
         * The "context" key is the one setup() reads back.
         */
        fun lunch(context: Context, list: MutableList<String>) {
            ARouterUtil.getARouter().build("/user/LogoutServiceErrorActivity")
                            .withStringArrayList("context", list as ArrayList<String>)
                            .navigation(context)
        }
    }
}
