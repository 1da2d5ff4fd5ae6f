/*
 * Shows the user's companies and lets them change which one is the default. setup builds the top
 * bar and the list, and wires the adapter's switch callback to switchCompany. onResume reloads the
 * list each time the page comes back, including after the add-company screen opened from the bar's
 * right text. A successful switch moves the isDefault flag in memory from the old default entry to
 * the chosen one and redraws the list, without fetching the list again.
 */
package cn.welverex.lzm.user.ui

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.DisplayUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.CompanyIdentityAdapter
import cn.welverex.lzm.user.ui.vm.UserVm
import cn.welverex.lzm.common.R as CommonR

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.user_activity_company_identify.*
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 企业认证页，负责切换当前企业
 */
@Route(path = "/user/CompanyIdentifyActivity")
class CompanyIdentifyActivity : BaseActivity() {

    /**
     * Assigned in setup and read by getCompanies, so setup has to run before the first onResume.
     */
    private lateinit var userVm: UserVm
    /**
     * Created in setup; onCompanyStatus dereferences it with !!, while the other uses go through
     * ?.
     */
    private var companyAdapter: CompanyIdentityAdapter? = null
    /**
     * Written only in switchCompany. It holds the entry that was the default just before the last
     * successful switch.
     */
    private var lastDefaultComney: ItemCompany? = null

    override fun setup() {
        // Records the visit before the layout is inflated.
        EventCollectUtil.onEventCount(this, "company_verification_funtion")
        setContentView(R.layout.user_activity_company_identify)

        // 标题栏：居中标题、左侧返回按钮、右侧“添加企业”
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.mine_company_identify)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width and ends it with an ellipsis. On a 1080 px wide
        // screen the limit is 540 px.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        titleBar.addLeftView(backButton, CommonR.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightText.text = getString(R.string.mine_add_company)
        rightText.visibility = View.VISIBLE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        // After the add-company screen closes, onResume calls getCompanies, so new companies show
        // up without any extra handling here.
        rightText.setOnClickListener { ChooseCompanyActivity.lunch(this) }
        titleBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)
        // A failure while colouring the bar or status bar is only printed, and the rest of setup
        // still runs.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, titleBar)

        userVm = ViewModelProviders.of(this).get(UserVm::class.java)
        // The adapter reports a tapped company back through this listener, which forwards it to
        // the activity's private switchCompany.
        companyAdapter = CompanyIdentityAdapter(this,
            object : CompanyIdentityAdapter.SwitchCompanyListener {
                override fun switchCompany(company: ItemCompany) {
                    this@CompanyIdentifyActivity.switchCompany(company)
                }
            })
        rvCompany.layoutManager = LinearLayoutManager(this)
        // Leaves a 2 dp translucent gap between rows.
        rvCompany.addItemDecoration(
            SpacesItemDecoration(
                this,
                DisplayUtil.dip2px(this, 2),
                R.color.translucent
            )
        )
        rvCompany.adapter = companyAdapter
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list is fetched again each time the page becomes visible.
        getCompanies()
    }

    private fun getCompanies() {
        userVm.getCompanies().observe(this, Observer {
            // States other than Success and Failure, such as loading, fall into the empty else
            // branch and change nothing.
            when (it.state) {
                ResourceState.Success -> onCompanyStatus(true, it.data, "")
                ResourceState.Failure -> onCompanyStatus(false, null, it.message)
                else -> {
                }
            }
        })
    }

    private fun onCompanyStatus(
        isSucess: Boolean,
        companies: List<ItemCompany>?,
        msg: String
    ) {
        if (isSucess) {
            // A null or empty list shows the empty view. A failure changes no views, so whatever
            // was shown before stays on screen.
            if (companies != null && companies.isNotEmpty()) {
                llEmpty.visibility = View.INVISIBLE
                rvCompany.visibility = View.VISIBLE
                companyAdapter!!.refreshData(companies)
            } else {
                llEmpty.visibility = View.VISIBLE
                rvCompany.visibility = View.INVISIBLE
            }
        }
    }

    private fun switchCompany(targetCompany: ItemCompany) {
        // Only Success is handled. A failed switch leaves the flags and the list unchanged.
        userVm.switchCompany(targetCompany.companyId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // Stops a late result from showing a toast or touching the adapter once the
                    // activity is destroyed.
                    if (isDestroyed) return@Observer
                    TipManager.showToast(BaseApp.instance(), "切换成功", Toast.LENGTH_SHORT)
                    // The old default is looked up before the target is flagged, so the search
                    // cannot return the target instead. If the target was already the default, it
                    // is set to 0 and then back to 1, so it stays the default.
                    lastDefaultComney = getDefaultCompany()
                    // 将先前的默认企业设置为非默认
                    lastDefaultComney?.setIsDefault(0)
                    targetCompany.setIsDefault(1)
                    companyAdapter?.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Scans the adapter's current list in order and returns the first entry whose isDefault is
     * true. It returns null when the adapter is missing, the list is empty or no entry is flagged.
     */
    private fun getDefaultCompany(): ItemCompany? {
        if (companyAdapter?.companies != null && companyAdapter?.companies!!.size > 0) {
            companyAdapter!!.companies.forEach {
                if (it.isDefault) {
                    return it
                }
            }
        }
        return null
    }
}
