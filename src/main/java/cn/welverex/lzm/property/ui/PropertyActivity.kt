/*
 * Shows the menus of one property service group as a four-column grid under a custom QMUI top bar.
 * The group id and an optional title come from intent extras. loadData asks PropertyVm for the
 * group and observes the LiveData, switching the status container between error, empty and
 * content. initView builds the bar's title, back button and hidden right text, and makes the
 * status bar translucent with light icons.
 */
package cn.welverex.lzm.property.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.ui.vm.PropertyVm
import cn.welverex.lzm.common.R as CommonR

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_property.*

@Route(path = "/property/PropertyActivity")
class PropertyActivity : MultipleStatusBaseAty() {

    // The base activity inflates this layout, so rvData, rootView and titleBar must exist in it.
    override fun getLayoutRes(): Int {
        return R.layout.activity_property
    }

    // The ViewModel is scoped to this activity, so the same instance is returned on later lookups
    // from this activity.
    private val propertyVm: PropertyVm by lazy {
        ViewModelProviders.of(this).get(PropertyVm::class.java)
    }
    // Both a missing extra and a null intent give -1, which loadData treats as invalid.
    private val groupId by lazy { intent?.getIntExtra("group_id", -1) ?: -1 }
    private val title by lazy { intent?.getStringExtra("custom_title") }
    // The grid layout manager and the adapter are attached on first access, which happens only
    // when a non-empty menu list arrives.
    private val adapter by lazy {
        PropertyGroupAdapter(this).apply {
            rvData.layoutManager = GridLayoutManager(this@PropertyActivity, 4)
            rvData.adapter = this
        }
    }

    override fun loadData() {
        // Any negative id shows the error state at once, and no request is made.
        if (groupId < 0) {
            rootView.showError(true)
            return
        }
        propertyVm.loadPropertyGroup(groupId)
            .observe(this, Observer {
                // States other than Success and Failure leave the status view unchanged.
                when (it.state) {
                    // Null data and a null or empty menu list both lead to the empty state.
                    ResourceState.Success -> if (it.data?.menus.isNullOrEmpty()) rootView.showEmpty() else {
                        rootView.showContent()
                        adapter.refresh(it.data?.menus ?: listOf())
                    }
                    ResourceState.Failure -> rootView.showError()
                }
            })
    }

    override fun initView() {
        val qmuiTopBarLayout = findViewById<QMUITopBarLayout>(R.id.titleBar)
        // Builds all the bar views inside the bar's scope and returns them as a wrapper, so the
        // title can be changed later.
        val qmuiTopBarWrapper = qmuiTopBarLayout.run {
            //标题
            val mTvCenterTitle = TextView(this@PropertyActivity).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                text = getString(R.string.property)
                visibility = View.VISIBLE
                // Caps the title at half the screen width. On a 1080 px wide screen, text longer
                // than 540 px is cut with an ellipsis.
                maxWidth = getScreenWidth() / 2
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
            }
            setCenterView(mTvCenterTitle)
            //点击区域更大，用于返回按钮给其设置点击样式
            val mImgLeftBack = QMUIAlphaImageButton(this@PropertyActivity).apply {
                // A 40 dp button with 10 dp padding on every side leaves a 20 dp icon inside a
                // larger touch area.
                layoutParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40)).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
                scaleType = ImageView.ScaleType.FIT_XY
                setImageResource(CommonR.mipmap.navigation_back_black)
                setOnClickListener { finish() }
                dp2px(10).let { setPadding(it, it, it, it) }
                addLeftView(this, CommonR.id.left_back_icon) //自己掌控显示与隐藏
            }
            // The right text starts hidden and empty, and its click listener does nothing until
            // the view is given text and shown.
            val mImgRightMenu = QMUIAlphaTextView(this@PropertyActivity).apply {
                setTextColor(ContextCompat.getColor(this@PropertyActivity, CommonR.color.c1))
                text = ""
                visibility = View.GONE
                setPadding(
                    QMUIDisplayHelper.dp2px(
                        this@PropertyActivity,
                        20
                    ), 0, QMUIDisplayHelper.dp2px(this@PropertyActivity, 15), 0
                )
                val p = RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
                p.addRule(RelativeLayout.CENTER_VERTICAL)
                gravity = Gravity.CENTER_VERTICAL
                setOnClickListener {

                }
                addRightView(this, CommonR.id.top_bar_right_text, p)
            }

            //设置背景色
            try {
                // Failures in setting the color are printed and ignored, so the bar is still
                // built.
                setBackgroundColor(ContextCompat.getColor(this@PropertyActivity, R.color.c9))
                QMUIStatusBarHelper.translucent(
                    this@PropertyActivity,
                    ContextCompat.getColor(this@PropertyActivity, R.color.c9)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Pads the bar by the status bar height so its content sits below the translucent
            // status bar.
            addStatusBarTopPadding(qmuiTopBarLayout)
            QMUIStatusBarHelper.translucent(this@PropertyActivity) // 沉浸式状态栏
            // Light mode switches the status bar icons to a dark color so they show against the c9
            // background.
            QMUIStatusBarHelper.setStatusBarLightMode(this@PropertyActivity) // 设置状态栏 icon 的颜色

            return@run QMUITopBarWrapper(mImgLeftBack, mTvCenterTitle, mImgRightMenu, qmuiTopBarLayout)
        }
        // A non-empty custom_title replaces the default string set on the title view above.
        if (!title.isNullOrEmpty()) {
            qmuiTopBarWrapper.resetCenterText(title)
        }
    }
}
