/*
 * Shows the details of one goods-release application, fetched by id through PropertyVm. setup
 * builds the title bar, reads the "applicationId" extra, shows the progress bar and starts the
 * load. The LiveData observer routes Success and Failure to onReleaseRecordDetail, which hides the
 * progress bar and, only on success with non-null data, stores mEntity and calls bindView.
 * bindView switches the status, QR-code and re-edit areas by status and fills the lists and text
 * fields, while createQRCode renders the code bitmap off the main thread. The re-edit button reads
 * mEntity, so it does nothing until a load has succeeded.
 */
package cn.welverex.lzm.property.ui.release.user

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.CodeCreator
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.image.ImgAdapter
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.adapter.DealWithNodeAdapter
import cn.welverex.lzm.property.data.release.ReleaseRecordDetailEntity
import cn.welverex.lzm.property.data.release.ReleaseStatusUtil
import cn.welverex.lzm.property.ui.vm.PropertyVm

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.welverex.propertyservice.adapter.ReleaseGoodsInfoAdapter

import kotlinx.android.synthetic.main.activity_release_apply_record_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * desc: 申请记录详情
 */
@Route(path = "/property/ReleaseApplyRecordDetailActivity")
class ReleaseApplyRecordDetailActivity : BaseActivity() {

    companion object {
        /**
         * Navigates through ARouter to this activity's route, passing the id as the int extra
         * "applicationId" that setup reads back.
         */
        fun lunch(context: Context, applicationId: Int) {
            val postcard = ARouterUtil.getARouter().build("/property/ReleaseApplyRecordDetailActivity")
            postcard.withInt("applicationId", applicationId)
            postcard.navigation(context)
        }
    }

    private lateinit var propertyVm: PropertyVm

    /**
     * Stays 0 when the extra is missing; that 0 is still passed to the load.
     */
    private var mApplicationId = 0
    /**
     * Null until a successful load; bindView and the re-edit click both do nothing while it is
     * null.
     */
    private var mEntity: ReleaseRecordDetailEntity? = null

    override fun setup() {
        this.setContentView(R.layout.activity_release_apply_record_detail)

        // Title bar: bold centered title, back button on the left, hidden text button on the right
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.release_apply_record_detail)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, on one line cut with an ellipsis at the end.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightTextView.text = ""
        // The right text is empty, hidden and has an empty click handler, but it is still added to
        // the bar and passed to QMUITopBarWrapper with the back button and title.
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        toolBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // A failure while coloring the bar or making the status bar translucent is only printed,
        // so setup goes on to light mode and the data load.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightTextView, toolBar)

        propertyVm = ViewModelProviders.of(this).get(PropertyVm::class.java)

        // A null intent or a missing extra both give 0.
        mApplicationId = intent?.getIntExtra("applicationId", 0) ?: 0

        // Hidden again in onReleaseRecordDetail on success and on failure alike.
        progressBar.show()
        loadReleaseRecordDetail(mApplicationId)

        // mEntity is read at click time, so the listener can be set before any data arrives.
        tvReEdit.setOnClickListener {
            mEntity?.also {
                ReleaseApplyActivity.lunch(this, it)
                EventCollectUtil.onEventValue(this,
                        "goods_pass_application_reedit",
                        it.applicationId)
            }
        }
    }

    private fun bindView() {
        mEntity?.also { res ->

            if (res.status == ReleaseStatusUtil.WAIT_RELEASE) {
                containerStatus.layoutParams = (containerStatus.layoutParams as LinearLayout.LayoutParams).apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }

            // tvStatus is hidden only while waiting for release, when the QR group shows instead;
            // the operate container, holding the re-edit button, shows only for CHECK_REFUSE.
            tvStatus.visibility = if (res.status != ReleaseStatusUtil.WAIT_RELEASE) View.VISIBLE else View.GONE
            groupQRCode.visibility = if (res.status == ReleaseStatusUtil.WAIT_RELEASE) View.VISIBLE else View.GONE
            containerOperate.visibility = if (res.status == ReleaseStatusUtil.CHECK_REFUSE) View.VISIBLE else View.GONE

            if (res.status == ReleaseStatusUtil.WAIT_RELEASE) {
                createQRCode(res.qrCode)
                // This local res shadows the entity for the rest of the block. The date is
                // formatted as year-month-day only, unlike the minute-precise time below.
                val res = String.format("安保检查时出示\n%s 运出有效", TimeUtil.formatDateYMD(res.expectRemoveTime))
                val ssb = SpannableString(res)

                val foregroundColorSpan = ForegroundColorSpan(resources.getColor(R.color.c1))
                // The span starts right after "示" (index 7, the newline) and ends just before "运",
                // so the line break, the date and the following space take color c1.
                ssb.setSpan(foregroundColorSpan, ssb.toString().indexOf("示") + 1, ssb.toString().indexOf("运"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvCodeDes.text = ssb
            }


            // Text and color are set for every status, even when the view is hidden.
            tvStatus.text = ReleaseStatusUtil.getReleaseStatus(res.status)
            tvStatus.setTextColor(ReleaseStatusUtil.getReleaseStatusColor(res.status, this))

            // Each bindView call builds fresh adapters and layout managers for all three lists.
            val goodsInfoAdapter = ReleaseGoodsInfoAdapter(this@ReleaseApplyRecordDetailActivity, res.itemDetails)
            rcvGoodsInfo.layoutManager = LinearLayoutManager(this@ReleaseApplyRecordDetailActivity)
            rcvGoodsInfo.adapter = goodsInfoAdapter
            goodsInfoAdapter.notifyDataSetChanged()

            // Images come as one comma-separated string, e.g. "a.jpg,b.jpg" gives two cells in a
            // five-column grid; an empty string splits to one blank entry, but the list is hidden
            // then.
            rcvImg.visibility = if (res.image.isNotEmpty()) View.VISIBLE else View.GONE
            val imgAdapter = ImgAdapter(this@ReleaseApplyRecordDetailActivity, res.image.split(","))
            rcvImg.layoutManager = GridLayoutManager(this@ReleaseApplyRecordDetailActivity, 5)
            rcvImg.adapter = imgAdapter
            imgAdapter.notifyDataSetChanged()

            etTransporterValue.text = res.transporter
            etContractPhoneValue.text = res.contact
            etIDValue.text = res.idCard
            tvMoveOutTimeValue.text = TimeUtil.formatDataAccurateMinute(res.expectRemoveTime)
            etCompanyNameValue.text = res.companyName
            etTabletValue.text = res.doorplateName

            // The processing-progress list gets both the nodes and the property contact.
            val adapter = DealWithNodeAdapter(this@ReleaseApplyRecordDetailActivity,
                    res.nodes, res.propertyContact)
            rcvDealWithProgress.layoutManager = LinearLayoutManager(this@ReleaseApplyRecordDetailActivity)
            rcvDealWithProgress.adapter = adapter
            adapter.notifyDataSetChanged()
        }
    }

    private fun createQRCode(qrCode: String?) {
        // With a null or empty code nothing is generated, no error dialog appears and ivQRCode
        // keeps what it had.
        if (qrCode == null || qrCode.isEmpty()) return
        // The bitmap is generated on Dispatchers.Default and awaited back on Main, so ivQRCode and
        // the dialog are only touched on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            val job = async(Dispatchers.Default) {
                try {
                    // Requests a 180 by 180 pixel image.
                    CodeCreator.createQRCode(qrCode, 180, 180, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A 1x1 bitmap marks failure; the width check below treats it, like a null
                    // result, as an error and shows the dialog.
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
                }

            }
            val bi = job.await()
            if (bi == null || bi.width <= 1) {
                TipManager.showDialog(this@ReleaseApplyRecordDetailActivity, ResUtil.str(R.string.dialog_tip_title), ResUtil.str(R.string.generate_qr_code_error))
            } else {
                ivQRCode.setImageBitmap(bi)
            }
        }
    }

    /**
     * On failure only the progress bar changes; mEntity and the shown views keep any earlier
     * values.
     */
    private fun onReleaseRecordDetail(isSuccess: Boolean, data: ReleaseRecordDetailEntity?, msg: String?) {
        progressBar.hide()
        if (isSuccess && data != null) {
            mEntity = data
            bindView()
        }
    }

    private fun loadReleaseRecordDetail(applicationId: Int) {
        // The observer follows this activity's lifecycle; states other than Success and Failure
        // fall through the when and are ignored.
        propertyVm.loadReleaseRecordDetail(applicationId).observe(this, Observer { res ->
            when (res.state) {
                ResourceState.Success -> onReleaseRecordDetail(true, res.data, "")
                ResourceState.Failure -> onReleaseRecordDetail(false, null, res.message)
            }
        })
    }
}
