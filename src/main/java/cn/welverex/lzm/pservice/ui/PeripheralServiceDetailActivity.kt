/*
 * Shows the details of one peripheral service, chosen by the "service_id" intent extra. setup
 * builds the top bar, wires the call and close buttons, then observes the view model's LiveData.
 * Each Success result goes through onPeripheralServiceDetail, which stores the entity, calls
 * changeView and fills the text views, image banner and web view. changeView picks the layout:
 * with images, the content scrolls under a transparent top bar that fades in; without images, it
 * sits below an opaque bar. The call button reads the stored entity, so it does nothing until data
 * has loaded.
 */
package cn.welverex.lzm.pservice.ui

import com.alibaba.android.arouter.facade.annotation.Route

import android.content.DialogInterface
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.initData
import cn.welverex.lzm.common.util.setSvgImage
import cn.welverex.lzm.pservice.R
import cn.welverex.lzm.pservice.data.dto.PeripheralServiceDetailEntity
import cn.welverex.lzm.pservice.ui.vm.PServiceVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_peripheral_service_detail.*

@Route(path = "/pservice/PeripheralServiceDetailActivity")
class PeripheralServiceDetailActivity : BaseActivity() {

    private lateinit var pServiceVm: PServiceVm
    private lateinit var topbarWrapper: QMUITopBarWrapper
    // Null until the first successful load. Read by the call button listener and by changeView.
    private var mEntityService: PeripheralServiceDetailEntity? = null

    override fun setup() {

        setContentView(R.layout.activity_peripheral_service_detail)
        pServiceVm = ViewModelProviders.of(this).get(PServiceVm::class.java)

        // Title bar: centered title, back button on the left, hidden text button on the right
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.platform_service_all_service)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width so a long location name is cut off with an
        // ellipsis instead of running into the side views.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        tool_bar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        tool_bar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightTextView.text = ""
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        tool_bar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // A failure here only prints the stack trace, and setup continues with the status bar and
        // data load.
        try {
            tool_bar.setBackgroundColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        // Kept so onPeripheralServiceDetail can set the title through topbarWrapper.centerTextView
        // after data arrives.
        topbarWrapper = QMUITopBarWrapper(backButton, titleView, rightTextView, tool_bar)

        // Falls back to 0 when the extra is missing, and that 0 is passed to the load unchanged.
        val serviceId = intent.getIntExtra("service_id", 0)
        wv.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS

        ivCall.setSvgImage(R.drawable.svg_lzm_icon_qj_call)
        ivCall.setOnClickListener{
            mEntityService?.let {
                if (it.phone.isNullOrEmpty()) {

                } else {
                    TipManager.showDialog(this, "呼叫", it.phone, "立即拨号", DialogInterface.OnClickListener { di, i -> TipManager.callPhone(this, mEntityService!!.phone) })
                }
            }
        }

        ivFinish.setOnClickListener { this.finish() }

        // Only Success states are handled. Other states leave the views as they are. The observer
        // is bound to this activity's lifecycle.
        pServiceVm.loadPeripheralServiceDetail(serviceId).observe(this, Observer<Resource<PeripheralServiceDetailEntity>> {
            if (it.state == ResourceState.Success) {
                onPeripheralServiceDetail(true, it.data, it.message)
            }
        })
    }
    // Sets the scroll view's top constraint and the top bar's visibility behaviour from the loaded
    // entity. It runs only when mEntityService is non-null.
    private fun changeView(){
        mEntityService?.also {
            val params = scrollView.layoutParams as ConstraintLayout.LayoutParams
            if (it.locationImage.isNullOrEmpty()){
                tool_bar.alpha = 1F
                // Clears the other top constraint so only one of topToTop or topToBottom applies.
                params.topToTop = ConstraintLayout.LayoutParams.UNSET
                params.topToBottom = tool_bar.id
                group.visibility = View.GONE
            }else{
                tool_bar.alpha = 0F
                params.topToTop = tool_bar.id
                params.topToBottom = ConstraintLayout.LayoutParams.UNSET
                scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                    tool_bar.alpha = (scrollY * 1.0f / (QMUIStatusBarHelper.getStatusbarHeight(this) + QMUIDisplayHelper.dpToPx(44)))
                    // The close button is shown only while the view is scrolled to the very top.
                    ivFinish.visibility = if (scrollY == 0)View.VISIBLE else View.INVISIBLE
                })
            }
            // Reassigning the params applies the changed constraints.
            scrollView.layoutParams = params
        }
    }



    // The only caller passes success as true, so the check that matters is the null-data guard.
    private fun onPeripheralServiceDetail(success: Boolean, t: PeripheralServiceDetailEntity?, msg: String?) {
        if (success && t != null) {
            mEntityService = t
            changeView()
            topbarWrapper.centerTextView.text = t.locationName
            tvTitle.text = t.locationName
            // County and address are joined with no separator.
            tvAddress.text = t.county + t.detailedAddress
            tvTime.text = t.businessTime
            // INVISIBLE keeps the row's space when there is no business time.
            tvTime.visibility = if (t.businessTime.isEmpty()) View.INVISIBLE else View.VISIBLE

            ivCall.visibility = if (t.phone.isNullOrEmpty()) View.GONE else View.VISIBLE

            banner.visibility = if (t.locationImage.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (!t.locationImage.isNullOrEmpty()) {
                // locationImage holds a comma-separated list. For example, "a.jpg,b.jpg" yields
                // two images and the banner keeps cycling, while a single image leaves it stopped.
                val imgs = t.locationImage!!.split(",")
                banner.initData(imgs)
                banner.start()
                if (imgs.size <= 1) banner.stop() else banner.start()
            }

            if (t.detailContent.isNullOrEmpty()) {
            } else {
                // The web view loads content only when detailContent is non-empty.
                wv.loadHtml(t.detailContent)
            }
        }
    }
}
