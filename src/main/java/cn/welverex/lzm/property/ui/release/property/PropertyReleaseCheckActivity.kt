/*
 * Shows the detail of one goods-release application and lets the approver agree to it or refuse
 * it. setup gets the PropertyVm, sets the layout and calls initViews, which builds the top bar,
 * reads applicationId from the intent, shows the progress bar and starts loadReleaseCheckDetail.
 * Each observed result goes to onReleaseCheckDetail. On success with data, it stores the entity in
 * mEntity and fills the form through bindView; on failure, it hides the form and may show a dialog
 * that closes the activity. The agree and refuse buttons open PropertyReleaseCheckOperateActivity
 * with REQUEST_CODE, and an OK result comes back to onActivityResult, which hides the action panel
 * and reloads the detail.
 */
package cn.welverex.lzm.property.ui.release.property

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.image.ImgAdapter
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.adapter.DealWithNodeAdapter
import cn.welverex.lzm.property.data.release.ReleaseRecordDetailEntity
import cn.welverex.lzm.property.data.release.ReleaseStatusUtil
import cn.welverex.lzm.property.ui.vm.PropertyVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welverex.propertyservice.adapter.ReleaseGoodsInfoAdapter

/**
 * 物品放行审批
 */
@Route(path = "/property/PropertyReleaseCheckActivity")
class PropertyReleaseCheckActivity : BaseActivity(){
    /**
     * Read from the "applicationId" intent extra. It stays 0 if the extra is missing, and that 0
     * is then passed to both the load and the operate screen.
     */
    private var mApplicationId = 0

    /**
     * Holds the last detail received. It is null until a successful load returns data, and
     * bindView does nothing while it is null.
     */
    private var mEntity : ReleaseRecordDetailEntity ?=null

    /**
     * Assigned in setup before initViews runs, because initViews already starts a load through it.
     */
    private lateinit var propertyVm : PropertyVm

    companion object {
        /**
         * Sent with both agree and refuse; onActivityResult reacts only to this code.
         */
        private const val REQUEST_CODE = 9
    }

    override fun setup() {

        // Must come before initViews, since initViews calls loadReleaseCheckDetail, which uses
        // propertyVm.
        propertyVm = ViewModelProviders.of(this).get(PropertyVm::class.java)

        setContentView(R.layout.activity_property_release_check)
        initViews()
    }

    fun initViews() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.toolBar)
        val context: Context = this

        // 标题
        val tvTitle = TextView(context)
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        tvTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        tvTitle.text = getString(R.string.property_release)
        tvTitle.visibility = View.VISIBLE
        // Caps the title at half the screen width, e.g. 540px on a 1080px screen; with one line
        // and END ellipsize, longer text is cut with an ellipsis.
        tvTitle.maxWidth = getScreenWidth(context) / 2
        tvTitle.ellipsize = TextUtils.TruncateAt.END
        tvTitle.maxLines = 1
        topBar.setCenterView(tvTitle)

        // 返回按钮
        val btnBack = QMUIAlphaImageButton(context)
        // A 40dp square with 10dp padding on each side leaves a 20dp area for the icon.
        val backParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        btnBack.layoutParams = backParams
        btnBack.scaleType = ImageView.ScaleType.FIT_XY
        btnBack.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        btnBack.setOnClickListener {
            finish()
        }
        val backPadding = dp2px(context, 10)
        btnBack.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBar.addLeftView(btnBack, cn.welverex.lzm.common.R.id.left_back_icon)

        // 右侧文字，默认隐藏
        val tvRight = QMUIAlphaTextView(context)
        tvRight.setTextColor(ContextCompat.getColor(context, cn.welverex.lzm.common.R.color.c1))
        tvRight.text = ""
        // Empty, hidden and with a do-nothing click listener, but still added so QMUITopBarWrapper
        // receives all three views.
        tvRight.visibility = View.GONE
        tvRight.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        tvRight.gravity = Gravity.CENTER_VERTICAL
        tvRight.setOnClickListener { }
        topBar.addRightView(tvRight, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If the color lookup or status bar call throws, the stack trace is printed and the rest
        // of initViews still runs.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Placed outside the try block, so light status bar mode is set even when the coloring
        // above failed.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(btnBack, tvTitle, tvRight, topBar)

        // Read before the load starts, so the first request uses the real id.
        intent?.let {
            mApplicationId = it.getIntExtra("applicationId", 0)
        }

        val mProgressBar = findViewById<ContentLoadingProgressBar>(R.id.progressBar)
        // Hidden only in onReleaseCheckDetail, so it keeps spinning until a Success or Failure
        // state arrives.
        mProgressBar.show()
        loadReleaseCheckDetail()

        val btnAgree = findViewById<TextView>(R.id.tvAgree)
        // Logs an event, then opens the operate screen with the AGREE flag. Agree and refuse share
        // REQUEST_CODE and are told apart later by the OPERATE_STATUS extra.
        btnAgree.setOnClickListener {
            // 同意放行
            EventCollectUtil.onEventCount(this,"goods_pass_approve")
            PropertyReleaseCheckOperateActivity.open(this,PropertyReleaseCheckOperateActivity.AGREE,mApplicationId, REQUEST_CODE)
        }

        val btnRefuse = findViewById<TextView>(R.id.tvRefuse)
        btnRefuse.setOnClickListener {
            // 拒绝放行
            EventCollectUtil.onEventCount(this,"goods_pass_refuse")
            PropertyReleaseCheckOperateActivity.open(this,PropertyReleaseCheckOperateActivity.REFUSE,mApplicationId, REQUEST_CODE)
        }
    }

    private fun bindView() {
        // Returns without touching any view until a detail has been stored.
        val entity = mEntity?:return

        // 状态
        val tvStatus = findViewById<TextView>(R.id.tvStatus)
        tvStatus.text = ReleaseStatusUtil.getReleaseStatus(entity.status)
        tvStatus.setTextColor(ReleaseStatusUtil.getReleaseStatusColor(entity.status, this))

        // 物品信息
        val rcvGoodsInfo = findViewById<RecyclerView>(R.id.rcvGoodsInfo)
        // A new adapter is built on every bind, so a reload replaces the list rather than
        // appending to it.
        val goodsInfoAdapter = ReleaseGoodsInfoAdapter(this, entity.itemDetails)
        rcvGoodsInfo.layoutManager = LinearLayoutManager(this)
        rcvGoodsInfo.adapter = goodsInfoAdapter
        goodsInfoAdapter.notifyDataSetChanged()

        // 图片
        val rcvImg = findViewById<RecyclerView>(R.id.rcvImg)
        // Shown only when the image string is non-empty. The string is split on commas, e.g.
        // "a.jpg,b.jpg" gives two items in the 5-column grid.
        rcvImg.visibility = if (entity.image.isNotEmpty()) View.VISIBLE else View.GONE
        val imgAdapter = ImgAdapter(this,entity.image.split(","))
        val imgMlm = GridLayoutManager(this,5)
        rcvImg.layoutManager = imgMlm
        rcvImg.adapter = imgAdapter
        imgAdapter.notifyDataSetChanged()

        // 搬运人
        val etTransporterValue = findViewById<TextView>(R.id.etTransporterValue)
        etTransporterValue.text = entity.transporter

        // 联系电话
        val etContractPhoneValue = findViewById<TextView>(R.id.etContractPhoneValue)
        etContractPhoneValue.text = entity.contact

        // 身份证号
        val etIDValue = findViewById<TextView>(R.id.etIDValue)
        etIDValue.text = entity.idCard

        // 预计搬出时间
        val tvMoveOutTimeValue = findViewById<TextView>(R.id.tvMoveOutTimeValue)
        // Converted by TimeUtil to a string with minute precision.
        tvMoveOutTimeValue.text = TimeUtil.formatDataAccurateMinute(entity.expectRemoveTime)

        // 公司名称
        val etCompanyNameValue = findViewById<TextView>(R.id.etCompanyNameValue)
        etCompanyNameValue.text = entity.companyName

        // 牌匾
        val etTabletValue = findViewById<TextView>(R.id.etTabletValue)
        etTabletValue.text = entity.doorplateName

        // 办理进度
        val rcvDealWithProgress = findViewById<RecyclerView>(R.id.rcvDealWithProgress)
        val progressAdapter = DealWithNodeAdapter(this, entity.nodes, entity.propertyContact)
        rcvDealWithProgress.layoutManager = LinearLayoutManager(this)
        rcvDealWithProgress.adapter = progressAdapter
        progressAdapter.notifyDataSetChanged()

        // 负责人处理界面
        val containerOperate = findViewById<ConstraintLayout>(R.id.containerOperate)
        // The agree/refuse panel is visible only while the status equals WAIT_RELEASE; any other
        // status hides it.
        containerOperate.visibility = if (ReleaseStatusUtil.WAIT_RELEASE == entity.status)
            View.VISIBLE else View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on this request code, an OK result and non-null data; a cancel leaves the
        // screen unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val mProgressBar = findViewById<ContentLoadingProgressBar>(R.id.progressBar)
            mProgressBar.show()

            // Defaults to 0 when the extra is missing; then neither toast appears, but the panel
            // is still hidden and the detail reloaded.
            val status = data.getIntExtra("OPERATE_STATUS", 0)
            if (status == PropertyReleaseCheckOperateActivity.AGREE) {
                toast("物品已放行")
            }else if (status == PropertyReleaseCheckOperateActivity.REFUSE) {
                toast("物品拒绝放行")
            }

            val containerOperate = findViewById<ConstraintLayout>(R.id.containerOperate)
            // Hidden at once. After the reload, bindView shows it again only if the status is
            // still WAIT_RELEASE.
            containerOperate.visibility = View.GONE

            loadReleaseCheckDetail()
        }
    }

    private fun loadReleaseCheckDetail() {
        // Observes the LiveData the vm returns for this id, tied to this activity's lifecycle. Any
        // state other than Success or Failure is ignored, so the progress bar stays up.
        propertyVm.loadReleaseCheckDetail(mApplicationId).observe(this, Observer<Resource<ReleaseRecordDetailEntity>> { resource ->
            when (resource.state) {
                ResourceState.Success ->
                    onReleaseCheckDetail(true, resource.data, resource.code, resource.message)
                ResourceState.Failure ->
                    onReleaseCheckDetail(false, resource.data, resource.code, resource.message)
                else -> {}
            }
        })
    }

    /**
     * On success with a null entity, the form is shown and the error image hidden, but the buttons
     * are not enabled and nothing is bound.
     */
    fun onReleaseCheckDetail(isSuccess: Boolean, entity: ReleaseRecordDetailEntity?, bCode: Int, msg: String?) {
        // 消除Loading的进度条
        val mProgressBar = findViewById<ContentLoadingProgressBar>(R.id.progressBar)
        mProgressBar.hide()

        if (isSuccess) {
            val containerForm = findViewById<NestedScrollView>(R.id.scrollView)
            containerForm.visibility = View.VISIBLE

            val imgError = findViewById<ImageView>(R.id.ivError)
            imgError.visibility = View.GONE

            entity?.let {
                val btnAgree = findViewById<TextView>(R.id.tvAgree)
                btnAgree.isEnabled = true

                val btnRefuse = findViewById<TextView>(R.id.tvRefuse)
                btnRefuse.isEnabled = true

                mEntity = it
                bindView()
            }

        } else {
            val containerForm = findViewById<NestedScrollView>(R.id.scrollView)
            containerForm.visibility = View.INVISIBLE

            val imgError = findViewById<ImageView>(R.id.ivError)
            imgError.visibility = View.VISIBLE

            // 放行申请已过期
            if(bCode==43203){
                EventCollectUtil.onEventCount(this,"goods_pass_application_expired")
            }

            // With a null message no dialog appears, and the user is left on the error image.
            if (msg != null) {
                onExitDialog(msg)
            }
        }
    }

    /**
     * Builds a non-cancelable dialog whose single button dismisses it and finishes the activity,
     * so the user can only leave the screen.
     */
    private fun onExitDialog(msg:String) {
        // 创建退出对话框
        val exitDialog = AlertDialog.Builder(this,R.style.my_alert_dialog_style).create()
        // 添加选择按钮并注册监听
        exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, "好的",
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                finish()
            })

        // 显示对话框
        exitDialog.setCancelable(false)
        exitDialog.setMessage(msg)
        exitDialog.show()

        // Read after show(), because AlertDialog creates its buttons when shown; the null check
        // skips recoloring if the button is absent.
        if (exitDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.c1))
        }
    }
}
