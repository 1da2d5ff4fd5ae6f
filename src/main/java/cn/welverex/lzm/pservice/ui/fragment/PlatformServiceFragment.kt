/*
 * Shows a list of menu groups for the platform service screen under a top bar that the fragment
 * builds in code. loadData observes the view model's menu request; on success the groups are
 * parsed, copied into mMenuGroups and handed to a nested adapter, whose item clicks go to
 * RouterJumpUtil. On failure the root view shows its error state. The top bar's title and back
 * button can be changed through the "custom_title" and "hide_back" arguments, which initView reads
 * after building the bar.
 */
package cn.welverex.lzm.pservice.ui.fragment

import com.alibaba.android.arouter.facade.annotation.Route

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
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.pservice.R
import cn.welverex.lzm.pservice.adapter.NestAdapter
import cn.welverex.lzm.pservice.ui.vm.PServiceVm
import cn.welverex.lzm.common.R as CommonR

import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import java.lang.reflect.Type

import kotlinx.android.synthetic.main.fragment_platform_service.*

@Route(path = "/pservice/PlatformServiceFragment")
class PlatformServiceFragment : LateInitFragment() {

    private val pServiceVm by lazy { ViewModelProviders.of(this).get(PServiceVm::class.java) }

    // The same list instance is cleared and refilled on each successful load, so a reload replaces
    // the groups instead of appending to them.
    private var mMenuGroups: MutableList<MenuGroup> = mutableListOf()

    private val title by lazy {
        arguments?.getString("custom_title")
    }

    // False when the fragment has no arguments, so the back button stays visible by default.
    private val hideBack by lazy {
        arguments?.getBoolean("hide_back") ?: false
    }

    // The adapter is first read on a successful load, so this block attaches it, the 10-unit
    // spacing and the layout manager to rcv then. The rcv view must already be inflated by that
    // point.
    private val adapter by lazy {
        NestAdapter(requireContext()) {
            RouterJumpUtil.onMenuItemJump(requireContext(), it)
        }.apply {
            rcv.adapter = this
            rcv.addItemDecoration(SpacesItemDecoration(requireContext(), 10, R.color.translucent))
            rcv.layoutManager = LinearLayoutManager(requireContext())
        }
    }

    override fun getLayoutId() = R.layout.fragment_platform_service

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from screens opened through a menu item, and
        // passes showLoading = false.
        getRootView().reLoadData(showLoading = false)
    }

    override fun loadData() {
        pServiceVm.getMenus(20).observe(this, Observer {
            // Any state other than Success or Failure leaves the view unchanged.
            if (it.state == ResourceState.Success) {
                // 数据处理
                val data = it.data!!
                val t: Type = object : TypeToken<List<MenuGroup>>() {}.type
                // data["list"] is untyped, so it is serialized back to JSON and re-parsed. The
                // TypeToken keeps the generic List<MenuGroup> type that a plain class literal
                // would lose. A missing list parses as null and counts as none.
                val menuGroups: List<MenuGroup>? = gson.fromJson(gson.toJson(data["list"]), t)
                mMenuGroups.clear()
                mMenuGroups.addAll(menuGroups.orEmpty())
                getRootView().showContent()

                adapter.refreshData(mMenuGroups)

            } else if (it.state == ResourceState.Failure) {
                getRootView().showError()
            }

        })
    }

    override fun initView() {
        var qmuiWrapper: QMUITopBarWrapper? = null
        // The top bar is built only when the host is a BaseActivity. Otherwise qmuiWrapper stays
        // null, so the title and hide-back arguments below have no effect.
        val baseActivity = requireActivity() as? BaseActivity
        if (baseActivity != null) {
            val topBar: QMUITopBarLayout = tool_bar

            // 标题
            val centerText = TextView(baseActivity)
            centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            centerText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            centerText.text = baseActivity.getString(R.string.platform_service_all_service)
            centerText.visibility = View.VISIBLE
            centerText.setMaxWidth(getScreenWidth(baseActivity) / 2)
            centerText.ellipsize = TextUtils.TruncateAt.END
            centerText.setMaxLines(1)
            topBar.setCenterView(centerText)

            // 返回按钮
            val backButton = QMUIAlphaImageButton(baseActivity)
            val backParams = RelativeLayout.LayoutParams(dp2px(baseActivity, 40), dp2px(baseActivity, 40))
            backParams.addRule(RelativeLayout.CENTER_VERTICAL)
            backButton.layoutParams = backParams
            backButton.scaleType = ImageView.ScaleType.FIT_XY
            backButton.setImageResource(CommonR.mipmap.navigation_back_black)
            // Closes the whole host activity, not just this fragment.
            backButton.setOnClickListener { baseActivity.finish() }
            val padding = dp2px(baseActivity, 10)
            backButton.setPadding(padding, padding, padding, padding)
            topBar.addLeftView(backButton, CommonR.id.left_back_icon)

            // 右侧文字
            val rightText = QMUIAlphaTextView(baseActivity)
            rightText.setTextColor(ContextCompat.getColor(baseActivity, CommonR.color.c1))
            rightText.text = ""
            // The right-side text is added empty, hidden and with a no-op click listener. It is
            // still passed to the wrapper, so it can be filled in through the wrapper.
            rightText.visibility = View.GONE
            rightText.setPadding(QMUIDisplayHelper.dp2px(baseActivity, 20), 0, QMUIDisplayHelper.dp2px(baseActivity, 15), 0)
            val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
            rightText.gravity = Gravity.CENTER_VERTICAL
            rightText.setOnClickListener { }
            topBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)

            // If setting the c9 colour fails, the error is only printed, and the light status bar
            // mode on the next line is still applied.
            try {
                topBar.setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.c9))
                QMUIStatusBarHelper.translucent(baseActivity, ContextCompat.getColor(baseActivity, R.color.c9))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            QMUIStatusBarHelper.setStatusBarLightMode(baseActivity)
            qmuiWrapper = QMUITopBarWrapper(backButton, centerText, rightText, topBar)
        }
        title?.apply {
            // An empty custom title keeps the default "all service" string.
            if (isNotEmpty()) {
                qmuiWrapper?.resetCenterText(title)
            }
        }
        if (hideBack) {
            qmuiWrapper?.setLeftImageVisibility(View.GONE)
        }
        // These two calls run for any host activity, even when no top bar was built above.
        QMUIStatusBarHelper.translucent(requireActivity())
        QMUIStatusBarHelper.setStatusBarLightMode(requireActivity())
    }
}
