/*
 * Shows the contents of one submitted form record. setup reads a FormRecordEntity from the
 * launching intent and stops with a toast if the entity is missing. Otherwise it builds the top
 * bar, sets the template name as the centre text and passes the record's content to showForm.
 * showForm places a FormRecordDetailFragment in the flContent container unless a FormFragment is
 * already there. Other screens start this activity through lunch, which puts the entity on the
 * route as a Serializable extra.
 */
package cn.welverex.lzm.ts.ui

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
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.bean.FormRecordEntity
import cn.welverex.lzm.ts.ui.fragment.FormFragment
import cn.welverex.lzm.ts.ui.fragment.FormRecordDetailFragment
import cn.welverex.lzm.common.R as CommonR

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.ts_activity_form_record_detail.*

@Route(path = "/ts/FormRecordDetailAty")
class FormRecordDetailAty : BaseActivity() {
    // Caches the fragment for this activity instance, so a second showForm call reuses it instead
    // of building another from new content.
    private var formFragment: BaseFragment? = null
    override fun setup() {
        setContentView(R.layout.ts_activity_form_record_detail)

        // The safe cast gives null when the extra is missing or is not a FormRecordEntity.
        val recordEntity = intent?.getSerializableExtra(ENTITY_KEY) as? FormRecordEntity
        if (recordEntity == null) {
            toast("获取数据出错，请退出重试")
            // Returning here leaves the inflated layout with no top bar setup and no form
            // fragment.
            return
        }
        // title bar: hidden centered title, back button on the left, hidden text button on the right
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = ""
        // The centre title starts empty and hidden; the record's templateName reaches it later
        // through the wrapper.
        titleView.visibility = View.GONE
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener {
            finish()
        }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, CommonR.id.left_back_icon)
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        toolBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, CommonR.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, CommonR.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        // The wrapper is built over the same title view, so resetCenterText is given the record's
        // templateName as the centre text.
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)
                .resetCenterText(recordEntity.templateName)
        showForm(recordEntity.recordContent)
    }

    private fun showForm(recordContent: String) {
        // Checks what the container already holds, for example a fragment the fragment manager
        // restored after the activity was recreated.
        val fragment = supportFragmentManager.findFragmentById(R.id.flContent)
        // When the container already holds a FormFragment, it is kept and recordContent is not
        // applied again.
        if (fragment !is FormFragment) {
            val transaction = supportFragmentManager.beginTransaction()
            if (formFragment == null) {
                formFragment = FormRecordDetailFragment.lunch(recordContent)
            }
            // formFragment is not null here, because it was assigned just above whenever it was
            // null.
            transaction.replace(R.id.flContent, formFragment!!)
            // Commits even after the activity state has been saved; in that case the change may be
            // lost if that state is restored later.
            transaction.commitAllowingStateLoss()
        }
    }


    companion object {
        private const val ENTITY_KEY = "entity_key"

        fun lunch(context: Context, entity: FormRecordEntity) {
            ARouterUtil.getARouter().build("/ts/FormRecordDetailAty").apply {
                // The entity travels as a Serializable extra under ENTITY_KEY, which setup reads
                // back with getSerializableExtra.
                withSerializable(ENTITY_KEY, entity)
            }.navigation(context)
        }
    }
}
