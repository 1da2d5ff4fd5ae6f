package cn.welverex.lzm.user.ui

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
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
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 添加公司：按名称搜索公司，点选一家后到 ApplyJoinCompanyActivity 申请加入；申请提交后（"activityFinish"）关闭。
 */
@Route(path = "/user/ChooseCompanyActivity")
class ChooseCompanyActivity : BaseActivity() {

    private lateinit var userVm: UserVm
    private val companies = mutableListOf<ItemCompany>()
    private lateinit var companyAdapter: CommonAdapter<ItemCompany>

    override fun setup() {
        setContentView(R.layout.user_activity_choose_company)
        userVm = ViewModelProviders.of(this).get(UserVm::class.java)

        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.mine_add_company)
        titleView.visibility = View.VISIBLE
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
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        titleBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, titleBar)

        companyAdapter = object : CommonAdapter<ItemCompany>(this, R.layout.user_item_choose_company, companies) {
            override fun convert(holder: ViewHolder, company: ItemCompany, position: Int) {
                holder.setText(R.id.tvCompanyName, company.companyName)
            }
        }
        companyAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                ApplyJoinCompanyActivity.lunch(this@ChooseCompanyActivity, companies[position])
            }

            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean = false
        })
        val rvCompany = findViewById<RecyclerView>(R.id.rvCompany)
        rvCompany.layoutManager = LinearLayoutManager(this)
        rvCompany.adapter = companyAdapter

        val etSearch = findViewById<EditText>(R.id.etSearch)
        etSearch.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                search(etSearch.text.toString().trim())
                true
            } else {
                false
            }
        }
        findViewById<TextView>(R.id.tvSearch).setOnClickListener { search(etSearch.text.toString().trim()) }
    }

    private fun search(name: String) {
        if (name.isEmpty()) {
            toast(getString(R.string.hint_search_company))
            return
        }
        ViewUtil.closeKeyboard(findViewById<EditText>(R.id.etSearch))
        userVm.searchCompany(name).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> showResult(it.data ?: emptyList())
                ResourceState.Failure -> showResult(emptyList())
                else -> {
                }
            }
        })
    }

    private fun showResult(list: List<ItemCompany>) {
        companies.clear()
        companies.addAll(list)
        companyAdapter.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.rvCompany).visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.llEmpty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun useEvent(): Boolean = true

    /**
     * 申请提交后关闭本页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent<Any>) {
        if ("activityFinish" == event.action) {
            finish()
        }
    }

    companion object {
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/user/ChooseCompanyActivity")
        }
    }
}
