/*
 * Shows the details of one received benefit passed in through the intent under BENEFIT_RECEIVE,
 * and lets the user copy its code to the clipboard. setup inflates the layout, builds the top bar
 * in code and then calls initViews. initViews must run after setContentView, because it reaches
 * the layout views through synthetic properties. It reads the entity once and fills in the name,
 * cover image, creation time and code. The copy button's listener captures that same entity and
 * hands its code to copyCode, which writes the clipboard and shows a toast.
 */
package cn.welverex.lzm.member.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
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
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.setSvgImage
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.BenefitReceiveEntity
import coil.load
import coil.transform.RoundedCornersTransformation
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_vip_benefit_receive.*
import cn.welverex.lzm.common.R as CommonR
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/member/BenefitReceiveActivity")
class BenefitReceiveActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key under which callers put the parcelable BenefitReceiveEntity that
         * initViews reads.
         */
        const val BENEFIT_RECEIVE = "benefit_receive"
    }

    override fun setup() {
        setContentView(R.layout.activity_vip_benefit_receive)

        // Title bar: centered title, back button and a hidden right-side text
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.mine_benefit_detail)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, so a long title is cut with an ellipsis on one
        // line instead of pushing into the side views.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        // The 40dp square with 10dp padding on each side leaves a 20dp area for the FIT_XY icon,
        // while the whole 40dp stays tappable.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        toolBar.addLeftView(backButton, CommonR.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        toolBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)

        // Colouring and the translucent status bar are wrapped so that a failure here is only
        // logged and the screen still opens; light mode below runs either way.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c8))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c8))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)

        initViews()
    }

    fun initViews() {
        // If the extra is missing, entity is null: the views keep their layout defaults and the
        // copy button does nothing.
        val entity = intent.getParcelableExtra<BenefitReceiveEntity>(BENEFIT_RECEIVE)
        entity?.also {
            tvMark.setSvgImage(R.drawable.connector_svg_signed)
            tvBenefitName.text = it.interestName

            // 4dp converted to pixels, used as the radius for all four corners of the cover image.
            val radius = QMUIDisplayHelper.dpToPx(4).toFloat()
            iv.load(it.coverImg) {
                transformations(RoundedCornersTransformation(radius, radius,radius,radius))
            }

            tvExchangeTime.text = TimeUtil.formatDataAccurateSecond(it.createdAt)
            tvCodeValue.text = it.code
        }

        // The listener is set even when there is no entity; a click copies only when the code is
        // non-empty, so an empty code shows no toast.
        tvCopy.setOnClickListener {
            entity?.also {
                if (it.code!!.isNotEmpty()) {
                    copyCode(it.code!!)
                }
            }
        }
    }

    /**
     * Puts the code on the system clipboard as a plain-text clip, replacing any previous primary
     * clip, then confirms with a toast.
     */
    private fun copyCode(code: String) {
        with(getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager) {
            setPrimaryClip(ClipData.newPlainText("Label", code))
        }

        toast("激活码复制成功")
    }
}
