/*
 * Lets a user who is not yet verified choose between ID card and business card verification. setup
 * counts a usage event, builds the same kind of QMUI top bar, creates one IdcardAuthenFragment and
 * one BizAuthenFragment, and wires the two tab text views to selectIdCard and selectBiz. Those two
 * methods swap the matching fragment into the content frame and flip the tabs' selected state.
 * Leaving through the top-bar back image or the system back key reports onAuth(false) to the
 * OnUserAuthListener routed at "/discovery/UserAuthListener", and the safe call skips this when
 * the route yields null.
 */
package cn.welverex.lzm.user.ui

import android.content.Intent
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
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.user.OnUserAuthListener
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.fragment.BaseAuthentionFragment
import cn.welverex.lzm.user.ui.fragment.BizAuthenFragment
import cn.welverex.lzm.user.ui.fragment.IdcardAuthenFragment

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 未实名认证
 */
@Route(path = "/user/IdentifyUnauthenActivity")
class IdentifyUnauthenActivity : BaseActivity() {
    private lateinit var qmuiTopBarWrapper: QMUITopBarWrapper
    override fun setup() {
        // Records one usage event each time setup runs, before the layout is inflated.
        EventCollectUtil.onEventCount(this, "id_card_verification_funtion")
        setContentView(R.layout.user_activity_identify_unauthen)

        // 顶部导航
        val topBarLayout = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_identify)
        titleView.visibility = View.VISIBLE
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBarLayout.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBarLayout.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightTextView.text = ""
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener(IdentifyUnauthenTitleBarRightClickListener())
        topBarLayout.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        try {
            topBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        qmuiTopBarWrapper = QMUITopBarWrapper(backButton, titleView, rightTextView, topBarLayout)
        // A new click listener replaces any earlier one on the same view. If leftImageView is the
        // backButton, this handler takes the place of the plain finish() set above and also
        // reports that verification was not done.
        qmuiTopBarWrapper.leftImageView.setOnClickListener {
            finish()
            ARouterUtil.navigation<OnUserAuthListener>("/discovery/UserAuthListener")?.onAuth(false)
        }

        // Both fragments must exist before selectIdCard below and before any tab tap, because the
        // select methods dereference them with !!. Each is a single instance that is reused on
        // every switch.
        idcardFragment = IdcardAuthenFragment.newInstance()
        bizFragment = BizAuthenFragment.newInstance()

        findViewById<TextView>(R.id.tvIdentifyUnauthenIdcard).setOnClickListener { selectIdCard() }
        findViewById<TextView>(R.id.tvIdentifyUnauthenBizcard).setOnClickListener { selectBiz() }
        // Opens on the ID card tab.
        selectIdCard()
    }

    private var idcardFragment: BaseAuthentionFragment? = null
    private var bizFragment: BaseAuthentionFragment? = null

    private fun selectIdCard() {
        // replace removes whatever fragment the content frame holds and adds the chosen one, and
        // commit only schedules that change. Because no back stack entry is added, system back
        // leaves the screen instead of undoing a tab switch.
        supportFragmentManager.beginTransaction()
            .replace(R.id.flIdentifyUnauthenContent, idcardFragment!!)
            .commit()
        // Exactly one tab is marked selected, which selector-based backgrounds or text colours can
        // use to show the active tab.
        findViewById<TextView>(R.id.tvIdentifyUnauthenIdcard).isSelected = true
        findViewById<TextView>(R.id.tvIdentifyUnauthenBizcard).isSelected = false
    }

    private fun selectBiz() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flIdentifyUnauthenContent, bizFragment!!)
            .commit()
        findViewById<TextView>(R.id.tvIdentifyUnauthenIdcard).isSelected = false
        findViewById<TextView>(R.id.tvIdentifyUnauthenBizcard).isSelected = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Runs the default back handling first, then reports onAuth(false), the same report the
     * top-bar back image sends.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        ARouterUtil.navigation<OnUserAuthListener>("/discovery/UserAuthListener")?.onAuth(false)
    }
}
