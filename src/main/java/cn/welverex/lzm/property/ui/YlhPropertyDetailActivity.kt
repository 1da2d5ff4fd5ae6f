/*
 * Shows one property service record looked up by the id in the launching intent. loadData asks
 * PropertyVm for the detail, stores the result in detailBean and switches rootView between content
 * and error. initView builds the custom top bar and wires the rating area to a score dialog. If
 * detailBean is already set when initView runs, it also fills the labels, image strip and log list
 * from it. The score callback writes back into the same bean, so later taps read the updated
 * isScored.
 */
package cn.welverex.lzm.property.ui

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
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.property.KeyValueUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.adapter.PropertyImageAdapter
import cn.welverex.lzm.property.data.PropertyDetailBean
import cn.welverex.lzm.property.data.PropertyLogBean
import cn.welverex.lzm.property.ui.dialog.PropertyScoreDialog
import cn.welverex.lzm.property.ui.vm.PropertyVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_property_detail.*

@Route(path = "/property/YlhPropertyDetailActivity")
class YlhPropertyDetailActivity : MultipleStatusBaseAty() {
    // Lazy, so the provider is queried on first use rather than at construction; the ViewModel is
    // scoped to this activity.
    private val propertyVm: PropertyVm by lazy { ViewModelProviders.of(this).get(PropertyVm::class.java) }
    // A missing extra yields 0, and that 0 is still passed both to the detail request and to the
    // score dialog.
    val propertyId: Int by lazy { intent.getIntExtra("propertyId", 0) }

    // Shared by the load callback, initView and the score callback; it stays null until a Success
    // result carries non-null data.
    var detailBean: PropertyDetailBean? = null

    override fun getLayoutRes(): Int =
        R.layout.activity_property_detail

    override fun loadData() {
        // Observed with this activity as lifecycle owner. A Success with null data is treated like
        // a Failure, and any other state leaves the screen unchanged.
        propertyVm.loadYlhServiceDetail(propertyId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    if (it.data == null) {
                        rootView.showError()
                        return@Observer
                    }
                    detailBean = it.data
                    rootView.showContent()
                }
                ResourceState.Failure -> {
                    rootView.showError()
                }
                else -> {
                }
            }
        })
    }

    override fun initView() {
        // Title bar: bold centered title, back button on the left and a hidden text on the right
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_service_detail)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, so a long title is cut with an ellipsis instead
        // of running under the side buttons.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        // A 40dp square with 10dp padding on every side leaves a 20dp area, which FIT_XY stretches
        // the icon to fill.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // If the color lookup or the status bar call throws, the stack trace is printed and the
        // rest of the bar setup still runs.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Adds top padding for the status bar, since translucent mode lets the window draw beneath
        // it.
        addStatusBarTopPadding(titleBar)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, titleBar)
        // A tap does nothing until detailBean is set, and opens the dialog only while isScored is
        // not 1.
        vi_property_score.setOnClickListener {
            detailBean?.let { bean ->
                if (bean.isScored != 1) {
                    val tag = PropertyScoreDialog::class.java.simpleName
                    // Drop a previously shown score dialog before showing a new one
                    val oldDialog = supportFragmentManager.findFragmentByTag(tag) as? PropertyScoreDialog
                    // The removal commits synchronously, so the old fragment is gone before the
                    // new dialog is added under the same tag. Allowing state loss lets this run
                    // even after the activity state is saved.
                    if (oldDialog != null) {
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.remove(oldDialog)
                        transaction.commitNowAllowingStateLoss()
                    }
                    // On a score, the bean and rating bar are updated in place. Setting isScored
                    // to 1 stops later taps from opening another dialog.
                    PropertyScoreDialog().show(supportFragmentManager, tag, propertyId) { score ->
                        bean.score = score.toFloat()
                        bean.isScored = 1
                        ratingBar.rating = score.toFloat()
                        tv_property_score_tip.text = "评分"
                    }
                }
            }
        }
        // Runs only if detailBean already holds data at this point; otherwise the views keep
        // whatever the layout defines.
        detailBean?.let { bean ->
            tvPropertyType.text = KeyValueUtil.getStrType(bean.type)
            tvPropertyStatus.text = KeyValueUtil.getStrStatus(bean.status)
            tvPropertyContent.text = bean.content

            tvPropertyTime.text = TimeUtil.formatDate(bean.createAt)
            // Type 1 records have no subtype line, so both the divider and the subtype text are
            // hidden for them.
            ViewUtil.showView(viPropertyDivider, bean.type != 1)
            ViewUtil.showView(tvPropertySubtype, bean.type != 1)
            val category = when (bean.type) {
                2 -> when (bean.repairType) {
                    1 -> "公共区域报修"
                    2 -> "企业报修"
                    else -> ""
                }
                3 -> when (bean.opinionType) {
                    1 -> "投诉"
                    2 -> "建议"
                    else -> ""
                }
                else -> ""
            }
            // For example, type 3 with opinionType 2 and repairItem "X" gives the second opinion
            // label plus "-X". An empty repairItem gives the category alone. An unknown type gives
            // an empty category, so only "-X" remains.
            val subtype = category + if (bean.repairItem.isNullOrEmpty()) "" else "-" + bean.repairItem
            ViewUtil.showView(tvPropertyPosition, !bean.position.isNullOrEmpty())
            ViewUtil.showView(tvPropertyUser, !bean.feedbackName.isNullOrEmpty())
            ViewUtil.showView(tvPropertyPhone, !bean.userAccount.isNullOrEmpty())
            // The leading spaces pad the shorter labels so that their colons line up with the
            // phone label below.
            tvPropertySubtype.text = String.format("      类型： %s", subtype)
            tvPropertyPosition.text = String.format("      位置： %s", bean.position)
            tvPropertyUser.text = String.format("   联系人： %s", bean.feedbackName)
            tvPropertyPhone.text = String.format("联系电话： %s", bean.userAccount)

            // The divider and the score section appear only when status is 3.
            ViewUtil.showView(vi_property_log_divider, bean.status == 3)
            ViewUtil.showView(vi_property_score, bean.status == 3)
            ratingBar.rating = bean.score
            if (bean.isScored == 1) {
                tv_property_score_tip.text = "评分"
            }
            ViewUtil.showView(rcPropertyImages, !bean.image.isNullOrEmpty())
            // The horizontal image strip is built only when the list has entries. This adapter
            // gets no width argument, unlike the one in each log row.
            if (!bean.image.isNullOrEmpty()) {
                rcPropertyImages.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                val imageAdapter = PropertyImageAdapter(this)
                imageAdapter.setImage(bean.image)
                rcPropertyImages.adapter = imageAdapter
            }

            rcPropertyLogs.layoutManager = LinearLayoutManager(this)
            // Inside convert, bean names the log entry and shadows the outer detail bean.
            rcPropertyLogs.adapter = object : CommonAdapter<PropertyLogBean>(this, R.layout.rcitem_property_log, bean.logs) {
                override fun convert(holder: ViewHolder, bean: PropertyLogBean, position: Int) {
                    holder.setText(R.id.tv_property_log_time, TimeUtil.formatDate(bean.createdAt))
                    holder.setText(R.id.tv_property_log_desc, bean.logDesc)
                    // The feedback text is always assigned, but its view is shown only when the
                    // feedback is non-empty.
                    ViewUtil.showView(holder.getView<View>(R.id.tv_property_log_feedback), !TextUtils.isEmpty(bean.feedback))
                    holder.setText(R.id.tv_property_log_feedback, String.format("反馈处理:\n%s", bean.feedback))
                    // Hides the divider under the last row only. For example, with 4 logs, rows 0
                    // to 2 show it and row 3 does not.
                    ViewUtil.showView(holder.getView<View>(R.id.vi_property_divider), position != mDatas.size - 1)

                    // Row 0 gets the blue marker background and every other row gets the gray one.
                    // Both branches set the background, so recycled holders never keep the wrong
                    // marker.
                    if (position == 0) {
                        holder.setBackgroundRes(R.id.vi_property_radius, R.drawable.blue_radius)
                    } else {
                        holder.setBackgroundRes(R.id.vi_property_radius, R.drawable.gray_radius)
                    }
                    val rcImages = holder.getView<RecyclerView>(R.id.rc_property_images)
                    ViewUtil.showView(rcImages, !bean.image.isNullOrEmpty())
                    if (!bean.image.isNullOrEmpty()) {
                        rcImages.layoutManager = LinearLayoutManager(this@YlhPropertyDetailActivity, LinearLayoutManager.HORIZONTAL, false)
                        // The width passed is the screen width minus three times distance_15. For
                        // example, a 1080px screen with that dimension at 45px gives 945px.
                        val imageAdapter = PropertyImageAdapter(this@YlhPropertyDetailActivity, ViewUtil.getScreenWidth(this@YlhPropertyDetailActivity) - this@YlhPropertyDetailActivity.resources.getDimensionPixelSize((R.dimen.distance_15)) * 3)
                        imageAdapter.setImage(bean.image)
                        rcImages.adapter = imageAdapter
                    }
                }
            }
        }
    }

    private fun setTextVis(textView: TextView, text: String?) {
    }
}
