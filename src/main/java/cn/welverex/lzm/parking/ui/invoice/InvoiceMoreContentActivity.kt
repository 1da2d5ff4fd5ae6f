/*
 * Lets the user edit four extra invoice fields (address, phone, bank name, bank account) and hands
 * them back to the screen that opened it. setup builds the top bar, then reads a MoreContentEntity
 * from the launching intent, then fills the edit fields from it. Pressing save copies the field
 * texts back into that same entity and returns it as an OK result; the back button finishes with
 * no result set. initData must run before initView, because initView dereferences mEntity with !!.
 */
package cn.welverex.lzm.parking.ui.invoice

import android.content.Intent
import android.graphics.Typeface
import android.text.Editable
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
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.MoreContentEntity

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_invoice_more_content.*
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Description:发票更多内容
 */
@Route(path = "/parking/InvoiceMoreContentActivity")
class InvoiceMoreContentActivity : BaseActivity() {

    /**
     * Set once by initData and then assumed non-null by initView and the save handler.
     */
    private var mEntity: MoreContentEntity? = null

    override fun setup() {
        setContentView(R.layout.activity_invoice_more_content)
        initTopBar()
        initData()
        initView()
    }

    private fun initData() {
        // The extra key is the entity class's simple name, the same key used for the returned
        // result. A missing extra falls back to an empty entity, so the later !! calls get a
        // non-null value.
        mEntity = intent?.getSerializableExtra(MoreContentEntity::class.java.simpleName) as MoreContentEntity?
                ?: MoreContentEntity()
    }

    private fun initView() {
        etAddressValue.setText(mEntity!!.address)
        etPhoneValue.setText(mEntity!!.phoneNumber)
        etBankValue.setText(mEntity!!.bankName)
        etBankAccountValue.setText(mEntity!!.bankAccount)
        tvSave.setOnClickListener {
            // Every field goes through onGetTxt, so a null Editable is stored as an empty string,
            // never as null.
            mEntity!!.address = onGetTxt(etAddressValue.text)
            mEntity!!.phoneNumber = onGetTxt(etPhoneValue.text)
            mEntity!!.bankName = onGetTxt(etBankValue.text)
            mEntity!!.bankAccount = onGetTxt(etBankAccountValue.text)
            val data = Intent(this@InvoiceMoreContentActivity, InvoicingActivity::class.java)
            data.putExtra(MoreContentEntity::class.java.simpleName, mEntity)
            // The activity that started this one for a result receives this intent in its result
            // callback and reads the entity from it.
            setResult(RESULT_OK, data)
            finish()
        }
    }

    /**
     * Builds the title bar: bold centered title, back button and a hidden right text action.
     */
    private fun initTopBar() {
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.more_content)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width, one line with an end ellipsis, so a long
        // title stays centered between the side views.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        // The button is 40dp square with 10dp padding on each side, which leaves about 20dp for
        // the icon that FIT_XY stretches to fill.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightTextView.text = ""
        // The right action has empty text, is hidden and has a no-op click handler, but it is
        // still added so that the wrapper below receives all three views.
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        topBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If the colouring fails, the exception is only printed, so light status bar mode is still
        // applied afterwards.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightTextView, topBar)
    }

    private fun onGetTxt(text: Editable?): String {
        return text?.toString() ?: ""
    }
}
