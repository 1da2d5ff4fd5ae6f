/*
 * Confirms a completed treasure bet. lunch starts the screen for a result, passing a
 * TreasureGoodsBettingBean as a serializable extra under BETTING_SUCCESS_RESULT. setup inflates
 * the layout and builds the top bar in code: a bold title, a back button and a hidden right text.
 * It then calls initViews, which reads the bean and fills in the goods name, a rounded cover image
 * loaded by Coil, the bet time and the bet count. Pressing back sets RESULT_OK, so the screen that
 * started it with a request code gets a result.
 */
package cn.welverex.lzm.member.ui.indiana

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

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.setSvgImage
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.TreasureGoodsBettingBean

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.member_activity_integral_treasure_betting_success.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/member/IntegralTreasureBettingSuccessActivity")
class IntegralTreasureBettingSuccessActivity : BaseActivity() {
    /**
     * Assigned in initViews from the intent extra; it is only read there.
     */
    private lateinit var bettingResult: TreasureGoodsBettingBean

    override fun setup() {
        // Must run first: the synthetic toolBar and view references below resolve against this
        // inflated layout.
        setContentView(R.layout.member_activity_integral_treasure_betting_success)
        // 标题
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.member_treasure_betting)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width and one line, with an ellipsis at the end;
        // on a 1080 px wide screen it is cut at 540 px.
        titleView.maxWidth = getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)
        // 左侧返回按钮
        val backButton = QMUIAlphaImageButton(this)
        // A 40dp square with 10dp padding on each side leaves a 20dp area, and FIT_XY stretches
        // the icon to fill it.
        val backParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        // This listener calls finish() directly, so it does not run onBackPressed and sets no
        // RESULT_OK itself; the wrapper call at the end of setup is handed onBackPressed for the
        // left image.
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        // 右侧文字（隐藏）
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        // Added with GONE visibility and a no-op click, so it takes no space and does nothing
        // until made visible.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        toolBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // Colouring the bar and making the status bar translucent are wrapped so that any
        // exception is only printed and setup continues.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c8))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c8))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Light mode asks for dark status-bar icons to suit the coloured bar.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)
            .resetLeftImageOnClickListener(View.OnClickListener { onBackPressed() })
        initViews()
    }

    fun initViews(){
        // Requires the extra set by lunch; a missing or differently typed extra makes this
        // non-null cast throw.
        bettingResult=intent.getSerializableExtra(BETTING_SUCCESS_RESULT) as TreasureGoodsBettingBean
        ivMark.setSvgImage(R.drawable.connector_svg_signed)
        tvBenefitName.text=bettingResult.goodsName
        // 4dp is converted to pixels once and used for all four corners.
        val radius = QMUIDisplayHelper.dpToPx(4).toFloat()
        val imageLoader: ImageLoader = Coil.imageLoader(iv.context)
        val request = ImageRequest.Builder(iv.context)
            .data(bettingResult.coverImg)
            .target(iv)
            .transformations(RoundedCornersTransformation(radius, radius, radius, radius))
            .build()
        // The request runs asynchronously; iv receives the image when loading completes.
        imageLoader.enqueue(request)
        // A null bet time falls back to 0 before formatting.
        tvTime.text=TimeUtil.formatDataAccurateSecond(bettingResult.betedAt?:0L)
        tvBettingNum.text=bettingResult.betNum.toString()
    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed() finishes the activity, so the caller
        // receives RESULT_OK with the request code passed to lunch.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    companion object{
        const val BETTING_SUCCESS_RESULT="betting_success_result"
        fun lunch(context: Activity, result: TreasureGoodsBettingBean, code:Int){
            val postcard = ARouterUtil.getARouter()
                .build("/member/IntegralTreasureBettingSuccessActivity")
            postcard.withSerializable(BETTING_SUCCESS_RESULT,result)
            // Passing a request code makes the router start the activity for a result.
            postcard.navigation(context,code)
        }

    }
}
