/*
 * Shows a static help page: a top bar with a back button and a title, and a single remote image
 * loaded into the layout's ImageView. setup builds the same style of top bar as the other parking
 * screens, but the right-hand text is empty and hidden. It then applies the bar colour and status
 * bar style. Finally it enqueues an asynchronous Coil request, so the image appears only after it
 * has downloaded.
 */
package cn.welverex.lzm.parking.ui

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
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.parking.R

import coil.Coil
import coil.request.ImageRequest

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/parking/PayHandleKnowActivity")
class PayHandleKnowActivity : BaseActivity() {

    override fun setup() {
        setContentView(R.layout.activity_pay_handle_know)
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        val context: Context = this

        // Centered bold title, at most half the screen wide
        val titleView = TextView(context)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.handle_know)
        titleView.visibility = View.VISIBLE
        // For example, on a 720 px wide screen the title is capped at 360 px and longer text ends
        // with an ellipsis.
        titleView.maxWidth = getScreenWidth(context) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(context)
        // A 40 dp square with 10 dp padding leaves a 20 dp area for the back arrow.
        val backParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(context, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // Hidden, empty right text
        val rightTextView = QMUIAlphaTextView(context)
        rightTextView.setTextColor(ContextCompat.getColor(context, cn.welverex.lzm.common.R.color.c1))
        rightTextView.text = ""
        // GONE means the view takes no space in the bar and can never be tapped, so its empty
        // click listener never runs.
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        topBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // A failure while colouring the bar or making the status bar translucent is only logged;
        // the light status bar mode is still applied.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightTextView, topBar)

        val imageView = findViewById<ImageView>(R.id.iv)
        // The request is enqueued rather than run inline, so setup returns at once; Coil sets the
        // image on the target ImageView when the download finishes.
        Coil.imageLoader(imageView.context).enqueue(
            ImageRequest.Builder(imageView.context)
                .data("https://cdn.example/static/parking/parking-month-card-tip.png")
                .target(imageView)
                .build()
        )
    }

}
