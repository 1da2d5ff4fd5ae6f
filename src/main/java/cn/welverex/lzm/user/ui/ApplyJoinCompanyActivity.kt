/*
 * Lets a user ask to join a company. The company arrives as a Parcelable extra placed by lunch,
 * the user types a name, and the right-hand top-bar text submits the request. Submission is a
 * two-state flow held in status. In WAIT_SUBMIT, a click validates the input and calls apply,
 * which observes the request from UserVm. On success it posts an "activityFinish" event, saves the
 * name, switches to SUBMITED and swaps the form for the completion view. After that the right
 * text, now the only exit, finishes the activity.
 */
package cn.welverex.lzm.user.ui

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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.UserVm
import cn.welverex.lzm.common.R as CommonR

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.user_activity_apply_join_company.*

import org.greenrobot.eventbus.EventBus

@Route(path = "/user/ApplyJoinCompanyActivity")
class ApplyJoinCompanyActivity : BaseActivity() {
    /**
     * Kept so that apply can hide the back button and relabel the right text after success.
     */
    private lateinit var QmUiTopBar: QMUITopBarWrapper
    private lateinit var userVm: UserVm
    /**
     * Stays null if the caller passed no extra, and then every submit attempt shows the
     * incomplete-info dialog.
     */
    private var company: ItemCompany? = null
    private var status = WAIT_SUBMIT // 1:待提交 2:已提交
    override fun setup() {
        setContentView(R.layout.user_activity_apply_join_company)
        // Scoped to this activity, so repeated apply calls go through the same UserVm instance.
        userVm = ViewModelProviders.of(this).get(UserVm::class.java)

        // title bar: title in the center, back button on the left, submit text on the right
        val context: Context = this
        val centerTitle = TextView(context)
        centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        centerTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        centerTitle.text = getString(R.string.apply_join_company)
        centerTitle.visibility = View.VISIBLE
        centerTitle.maxWidth = getScreenWidth(context) / 2
        centerTitle.ellipsize = TextUtils.TruncateAt.END
        centerTitle.maxLines = 1
        titleBar.setCenterView(centerTitle)

        val leftBack = QMUIAlphaImageButton(context)
        val leftParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL)
        leftBack.layoutParams = leftParams
        leftBack.scaleType = ImageView.ScaleType.FIT_XY
        leftBack.setImageResource(CommonR.mipmap.navigation_back_black)
        leftBack.setOnClickListener { finish() }
        val padding = dp2px(context, 10)
        leftBack.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(leftBack, CommonR.id.left_back_icon)

        val rightText = QMUIAlphaTextView(context)
        rightText.setTextColor(ContextCompat.getColor(context, CommonR.color.c1))
        rightText.text = getString(R.string.submit_apply)
        rightText.visibility = View.VISIBLE
        rightText.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        // Reads status at click time, so the same view submits before success and closes the
        // screen after it.
        rightText.setOnClickListener {
            when (status) {
                WAIT_SUBMIT -> {
                    // The predicate strips every leading and trailing char at or below a space,
                    // which covers control characters too.
                    val trim = etUserName.text.toString().trim { it <= ' ' }
                    // Rejects a missing company and any name shorter than two characters after
                    // trimming. For example, " a " becomes "a" with length 1 and is refused, while
                    // "ab" passes.
                    if (company == null || TextUtils.isEmpty(trim) || trim.length <= 1) {
                        TipManager.showDialog(
                            this,
                            resources.getString(R.string.dialog_tip_title),
                            resources.getString(R.string.company_info_imperfect)
                        )
                        return@setOnClickListener
                    }
                    ViewUtil.closeKeyboard(etUserName)
                    // The null check above guarantees company at this point; its id is converted
                    // to Long for the view model.
                    apply(companyId = company!!.companyId.toLong(), userName = trim)
                }
                SUBMITED ->{
                    finish()
                }
            }
        }
        titleBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)

        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QmUiTopBar = QMUITopBarWrapper(leftBack, centerTitle, rightText, titleBar)
        // company is read only inside the click handler, so assigning it at the end of setup is
        // enough.
        company = intent?.getParcelableExtra(COMPANY_KEY)

    }

    private fun apply(companyId: Long, userName: String) {
        // Each call starts a new observation with this activity as lifecycle owner. Non-success
        // states fall into the empty branch and leave the form as it is.
        userVm.apply(companyId, userName)
            .observe(this, Observer {
                when(it.state) {
                    ResourceState.Success -> {
                        // Posted on the default EventBus before the UI changes; subscribers to
                        // BaseEvent decide what to do with it.
                        EventBus.getDefault().post(BaseEvent("activityFinish"))
                        // Re-reads the field instead of reusing the submitted name; an empty
                        // result skips the save under "UserTempName".
                        val trim = etUserName.text.toString().trim { it <= ' ' }
                        if (!TextUtils.isEmpty(trim))SpAccessor.put("UserTempName", trim)
                        // Moves the right-text handler into its finish branch, so further clicks
                        // no longer submit.
                        status = SUBMITED
                        llContent.visibility = View.GONE
                        llComplete.visibility = View.VISIBLE
                        // The back button disappears and only the right text can leave.
                        QmUiTopBar.setLeftImageVisibility(View.GONE)
                        QmUiTopBar.resetRightText(R.string.submit_apply_complete)
                    }
                    else -> {

                    }
                }
            })
    }

    /**
     * WAIT_SUBMIT and SUBMITED are the only two values status takes, and COMPANY_KEY links lunch
     * to setup.
     */
    companion object{
        private const val COMPANY_KEY = "company"
        private const val WAIT_SUBMIT = 1
        private const val SUBMITED = 2

        /**
         * Builds the route with the company under COMPANY_KEY, the same key setup reads back with
         * getParcelableExtra.
         */
        fun lunch(context: Context,company: ItemCompany){
            ARouterUtil.getARouter().build("/user/ApplyJoinCompanyActivity")
                .apply {
                    withParcelable(COMPANY_KEY, company)
                }.navigation(context)
        }
    }
}
