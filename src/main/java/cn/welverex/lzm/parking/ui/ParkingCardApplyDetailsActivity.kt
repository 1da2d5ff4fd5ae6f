/*
 * Shows the details of one month-card application. setup builds a custom top bar, reads the
 * application id from the intent, puts the StatusLayout into its loading state and then calls
 * loadDetails. loadDetails observes ParkingVm's result. On success it fills the text views and may
 * embed a form fragment obtained by ARouter path, and on failure it switches to the error view.
 * Callers open the screen through lunch, which passes the id under APPLICATION_ID_KEY.
 */
package cn.welverex.lzm.parking.ui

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
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.CardApplyDetails
import cn.welverex.lzm.parking.ui.vm.ParkingVm
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * This path must match the one lunch builds, or navigation will not reach this activity.
 */
@Route(path = "/parking/ParkingCardApplyDetailsActivity")
class ParkingCardApplyDetailsActivity : BaseActivity() {

    /**
     * Stays 0 when the intent carries no id, and that 0 is still passed to cardApplyDetails.
     */
    private var applicationId: Int = 0

    /**
     * Scoped to this activity and created on first use inside loadDetails.
     */
    private val parkingVm: ParkingVm by lazy {
        ViewModelProviders.of(this).get(ParkingVm::class.java)
    }

    /**
     * setContentView must run first, because every findViewById below depends on the inflated
     * layout.
     */
    override fun setup() {
        setContentView(R.layout.parking_activity_card_apply_details)

        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        val titleView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.parking_title_card_apply_details)
            visibility = View.VISIBLE
            // Capping the title at half the screen width keeps it on one ellipsized line between
            // the side buttons; a 1080px-wide screen gives 540px.
            maxWidth = getScreenWidth(context) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        topBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this).apply {
            // The 40dp square, less 10dp of padding on each side, leaves a 20dp area for the back
            // icon.
            layoutParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            setOnClickListener { finish() }
            val padding = dp2px(context, 10)
            setPadding(padding, padding, padding, padding)
        }
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // Hidden right-side text button without any action
        val rightTextView = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(context, cn.welverex.lzm.common.R.color.c1))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener { }
        }
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        topBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // Any exception from the transparent background or status-bar setup is printed, and setup
        // carries on.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightTextView, topBar)

        // Falls back to 0 if the intent is null or lacks the extra.
        applicationId = intent?.getIntExtra(APPLICATION_ID_KEY, 0) ?: 0

        // Maps the content, error and loading views to ids in the layout and starts in loading,
        // which stays visible until a Success or Failure state arrives.
        findViewById<StatusLayout>(R.id.slApplyDetails).setContentViewResId(R.id.nsvContent)
                .setErrorViewResId(R.id.rlLoadFailure)
                .setLoadingViewResId(R.id.rlLoading)
                .initWithState(StatusLayout.STATE_LOADING)
        loadDetails()
    }

    private fun loadDetails() {
        // The observer is bound to this activity's lifecycle. States other than Success and
        // Failure are ignored.
        parkingVm.cardApplyDetails(applicationId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // The views are filled before the content view is revealed. A null payload
                    // still reaches STATE_CONTENT, with the fields left empty.
                    onDetailsData(it.data)
                    findViewById<StatusLayout>(R.id.slApplyDetails).setState(StatusLayout.STATE_CONTENT)
                }

                ResourceState.Failure -> {
                    findViewById<StatusLayout>(R.id.slApplyDetails).setState(StatusLayout.STATE_ERROR)
                }

                else -> {

                }
            }
        })
    }


    private fun onDetailsData(data: CardApplyDetails?) {
        if (data != null) {
            findViewById<TextView>(R.id.tvStatus).text = data.statusText()
            // Status 1 and 2 show fixed tips. Any other status shows the server's remark instead.
            findViewById<TextView>(R.id.tvStatusTip).text = when (data.status) {
                1 -> "您的月卡申请已提交，1-3个工作日内生效，请保持电话畅通，如有疑问致电12345678。"
                2 -> "您的月卡申请已生效，可放心使用，如有疑问致电13000000000。"
                else -> {
                    data.remark
                }
            }
            findViewById<TextView>(R.id.tvPlate).text = data.showCartPlate
            findViewById<TextView>(R.id.tvOwnerName).text = data.carOwnerName
            findViewById<TextView>(R.id.tvOwnerPhone).text = data.carOwnerPhone
            // A value of 2 skips the form. Any other value shows it whenever recordContent is
            // non-empty.
            if (data.isOnlineApply != 2) {
                showForm(data.recordContent)
            }
        }
    }

    private var formFragment: BaseFragment? = null
    private fun showForm(recordContent: String) {
        // An empty record skips the ARouter lookup entirely.
        if (recordContent.isEmpty()) return
        val tag = "/ts/FormRecordDetailFragment"
        // ARouter resolves the path to a fragment instance. If the result is not a BaseFragment,
        // nothing is added.
        val fragment = ARouterUtil.getARouter()
                .build(tag)
                .withSerializable("form_record_content", recordContent)
                .withBoolean("form_record_content_bg_transparent", true)
                .navigation(this)
        if (fragment is BaseFragment) {
            formFragment = fragment
            // Any fragment already holding the same tag is removed before the new one goes into
            // flForm under that tag.
            val oldFragment = supportFragmentManager.findFragmentByTag(tag)
            val transaction = supportFragmentManager.beginTransaction()
            oldFragment?.let {
                transaction.remove(it)
                transaction.commitNowAllowingStateLoss()
            }
            transaction.add(R.id.flForm, formFragment!!, tag)
            // Allowing state loss keeps the commit from throwing after the activity state has been
            // saved.
            transaction.commitAllowingStateLoss()
        }
    }

    companion object {
        const val APPLICATION_ID_KEY = "application_id"

        fun lunch(context: Context, applicationId: Int) {
            ARouterUtil.getARouter()
                    .build("/parking/ParkingCardApplyDetailsActivity")
                    .withInt(APPLICATION_ID_KEY, applicationId)
                    .navigation(context)
        }
    }

}
