/*
 * Runs a form screen for applying to release goods. The user enters item rows (name and spec), a
 * move-out time, transporter details, a company name and a floor or doorplate, attaches photos,
 * and submits. A tap on submit first runs onCheckSubmitContent, then addImgUploadQueue. That leads
 * to uploadBefore, which reuses already uploaded photos and uploads new ones, and then to submit,
 * which builds a ReleaseApplyEntity and sends it through PropertyVm. A ReleaseRecordDetailEntity
 * passed under RELEASE_APPLY pre-fills the form, and its applicationId goes with the submission.
 * The permission result from PropertyVm decides which panel is shown, and leaving with typed input
 * asks for confirmation until a submission has succeeded.
 */
package cn.welverex.lzm.property.ui.release.user

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.PersistableBundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.common.dialog.LzmTimePickerDialog
import cn.welverex.lzm.connector.photo.FeedBackImg
import cn.welverex.lzm.connector.photo.FeedBackUploadBitmapActivity
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.adapter.ReleaseGoodsIntoInputAdapter
import cn.welverex.lzm.property.data.release.GoodsInfoInputEntity
import cn.welverex.lzm.property.data.release.ReleaseApplyEntity
import cn.welverex.lzm.property.data.release.ReleasePermissionEntity
import cn.welverex.lzm.property.data.release.ReleaseRecordDetailEntity
import cn.welverex.lzm.property.data.release.ReleaseSubmitSuccessEntity
import cn.welverex.lzm.property.ui.release.dialog.NoWorkingDialog
import cn.welverex.lzm.property.ui.vm.PropertyVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.property_activity_release_apply.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 物品放行申请
 */
@Route(path = "/property/ReleaseApplyActivity")
class ReleaseApplyActivity : FeedBackUploadBitmapActivity() {
    /**
     * Holds the extra key shared by lunch, onCreate, initData and onSaveInstanceState, plus the
     * two input limits.
     */
    companion object {
        const val RELEASE_APPLY = "RELEASE_APPLY"
        /**
         * Once the adapter holds this many rows, the add-row control is set to GONE.
         */
        const val MAX_GOODS_INFO = 5// 最多输入物品的行数
        /**
         * Passed to setFeedbackAddAdapter as the photo limit for the image grid.
         */
        const val MAX_SELECT_NUM = 10// 最多选择的照片数

        /**
         * Opens this screen through its ARouter path with the entity under RELEASE_APPLY; with no
         * entity, initData finds no extra and the form starts blank.
         */
        fun lunch(context: Context, entity: ReleaseRecordDetailEntity? = null) {
            ARouterUtil.getARouter().build("/property/ReleaseApplyActivity")
                    .withSerializable(RELEASE_APPLY, entity)
                    .navigation(context)
        }
    }

    private lateinit var propertyVm: PropertyVm

    /**
     * Copies a saved entity back into the intent before super.onCreate, so later reads of the
     * intent in initData find it after the activity is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (savedInstanceState?.getSerializable(RELEASE_APPLY) as? ReleaseRecordDetailEntity)?.let {
            intent?.putExtra(RELEASE_APPLY, it)
        }

        super.onCreate(savedInstanceState)
    }

    /**
     * The record used to pre-fill the form. initData assigns it only when the intent carries the
     * extra, so a later intent without one keeps the previous value. submit sends its
     * applicationId, or 0 when it is null.
     */
    private var mEntity: ReleaseRecordDetailEntity? = null

    private lateinit var topBar: QMUITopBarWrapper
    /**
     * Photo list handed to the image grid; initData appends the pre-filled images to it.
     */
    private val mImgList: ArrayList<FeedBackImg> = ArrayList()
    /**
     * Paths of the images that came with mEntity; uploadBefore treats selected photos with one of
     * these paths as already uploaded and does not upload them again.
     */
    private val originalImg: ArrayList<FeedBackImg> = ArrayList()
    private lateinit var mAdapter: ReleaseGoodsIntoInputAdapter
    /**
     * Backing list of the goods adapter; initData clears it and refills it from
     * mEntity.itemDetails.
     */
    private val goodsInfoInputList: ArrayList<GoodsInfoInputEntity> = ArrayList()

    /**
     * The layout must be set before initData, because initData writes into the form views. The
     * adapter is created after initData, so it starts with the pre-filled rows.
     */
    override fun setup() {
        setContentView(R.layout.property_activity_release_apply)

        setTitleBar()

        propertyVm = ViewModelProviders.of(this).get(PropertyVm::class.java)

        initData(intent)

        // The adapter reports its row count through this callback, and the add control hides at
        // MAX_GOODS_INFO rows.
        mAdapter = ReleaseGoodsIntoInputAdapter(this, goodsInfoInputList) { size ->
            constraintAddGoodsDetails.visibility = if (size >= MAX_GOODS_INFO) View.GONE else View.VISIBLE
        }
        // Guarantees at least one empty input row when nothing was pre-filled.
        if (mAdapter.data.size == 0) {
            mAdapter.data.add(GoodsInfoInputEntity("", ""))
        }
        rcvGoodsDetail.layoutManager = LinearLayoutManager(this)
        rcvGoodsDetail.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
        constraintAddGoodsDetails.setOnClickListener {
            EventCollectUtil.onEventCount(this, "goods_pass_add_details")

            // Appends a blank row. For example, with 4 rows a tap makes 5, which reaches
            // MAX_GOODS_INFO and hides the control.
            mAdapter.data.add(GoodsInfoInputEntity("", ""))
            mAdapter.notifyDataSetChanged()
            constraintAddGoodsDetails.visibility = if (mAdapter.data.size >= MAX_GOODS_INFO) View.GONE else View.VISIBLE
        }

        // Shown when submission starts. It is closed by onReleaseApplySubmit or by an upload that
        // does not fully succeed.
        mLoadingDialog = LoadingDialog(this, getString(R.string.uploading_property))

        // Hands the image grid, the 10-photo limit and mImgList to the base class, which sets
        // mAddAdapter, the source of the photos read at submit time.
        setFeedbackAddAdapter(gvImages, MAX_SELECT_NUM, mImgList)

        // The picked time string is stored only in tvMoveOutTimeValue. submit later converts it
        // with TimeUtil.dataForTime.
        containerMoveOutTime.setOnClickListener {
            LzmTimePickerDialog(this).apply {
                setOnTimeSelectListener(object : LzmTimePickerDialog.OnTimeSelectListener {
                    override fun onTimeSelected(time: String) {
                        this@ReleaseApplyActivity.tvMoveOutTimeValue.text = time
                    }
                })
            }.show()
        }
        // Uploading and submitting start only after every field passes validation.
        tvSubmit.setOnClickListener {
            EventCollectUtil.onEventCount(this, "goods_pass_submit_apply")

            if (onCheckSubmitContent()) {
                addImgUploadQueue()
            }
        }
        tvReleaseMustKnow.setOnClickListener {
            EventCollectUtil.onEventCount(this, "goods_pass_show_notice")

            // Opens the notice page in the web route; the URL is a formatted string resource
            // filled with the project name resource.
            WebParam().apply {
                showTitleBar = true
                title = "物品放行须知"
                url = getString(cn.welverex.lzm.property.R.string.release_html, getString(cn.welverex.lzm.property.R.string.url_project_name))
            }.let {
                ARouterUtil.getARouter().build("/web/WebViewActivity")
                        .withSerializable("web_param", it)
                        .navigation(this)
            }
        }

        // tvClientPhone is filled only after a successful submission, so before that a tap does
        // nothing. Otherwise the user confirms in a dialog and then the number is called.
        tvClientPhone.setOnClickListener {
            if (tvClientPhone.text.toString().isNotEmpty()) {
                TipManager.showDialog(this,
                        "呼叫",
                        tvClientPhone.text.toString(),
                        "立即拨号", DialogInterface.OnClickListener { _, _ ->
                    TipManager.callPhone(this, tvClientPhone.text.toString())
                })
            }
        }

        // The permission result decides whether the form, the no-permission panel or the
        // working-time dialog appears.
        loadReleasePermission()
    }

    /**
     * Reuses this instance for a new intent: initData clears and refills goodsInfoInputList, the
     * adapter is pointed at it again and given at least one row, and the photo grid is refreshed
     * from mImgList.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        initData(intent)

        mAdapter.data = goodsInfoInputList
        if (mAdapter.data.size == 0) {
            mAdapter.data.add(GoodsInfoInputEntity("", ""))
        }
        mAdapter.notifyDataSetChanged()

        mAddAdapter?.refreshData(mImgList)
    }

    /**
     * Stores mEntity under RELEASE_APPLY so onCreate can put it back into the intent.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)

        outState.putSerializable(RELEASE_APPLY, mEntity)
    }

    /**
     * Builds the top bar by hand: a bold 18sp title capped at half the screen width, a 40dp back
     * button and a record link on the right. It then wraps them in QMUITopBarWrapper and replaces
     * the back click with the unsaved-input check.
     */
    private fun setTitleBar() {
        toolBar.apply {
            val centerTv = TextView(this@ReleaseApplyActivity).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                text = getString(R.string.release_apply)
                visibility = View.VISIBLE
                maxWidth = getScreenWidth(this@ReleaseApplyActivity) / 2
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
            }
            setCenterView(centerTv)
            val backIg = QMUIAlphaImageButton(this@ReleaseApplyActivity).apply {
                layoutParams = RelativeLayout.LayoutParams(dp2px(this@ReleaseApplyActivity, 40),
                        dp2px(this@ReleaseApplyActivity, 40)).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
                scaleType = ImageView.ScaleType.FIT_XY
                setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
                setOnClickListener {
                    finish()
                }
                // Applies a 10dp inset on every side inside the 40dp button.
                dp2px(this@ReleaseApplyActivity, 10).apply {
                    setPadding(this, this, this, this)
                }
            }
            addLeftView(backIg, cn.welverex.lzm.common.R.id.left_back_icon)
            val rightText = QMUIAlphaTextView(this@ReleaseApplyActivity).apply {
                setTextColor(ContextCompat.getColor(this@ReleaseApplyActivity, cn.welverex.lzm.common.R.color.c1))
                text = getString(R.string.apply_record)
                visibility = View.VISIBLE
                setPadding(QMUIDisplayHelper.dp2px(this@ReleaseApplyActivity, 20), 0, QMUIDisplayHelper.dp2px(this@ReleaseApplyActivity, 15), 0)
                setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT).apply { addRule(RelativeLayout.CENTER_VERTICAL) })
                gravity = Gravity.CENTER_VERTICAL
                setOnClickListener {
                    EventCollectUtil.onEventCount(this@ReleaseApplyActivity, "goods_pass_application_records")

                    // With any typed input, the user must confirm clearing the form before the
                    // record list opens; otherwise it opens directly.
                    if (onInputContent()) {
                        onClearDialog(false)
                    } else {
                        ReleaseApplyRecordActivity.lunch(this@ReleaseApplyActivity)
                    }
                }
            }
            addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, (rightText.layoutParams as RelativeLayout.LayoutParams))
            // Bar colour and translucent status-bar errors are only printed, and light status-bar
            // mode is still applied afterwards.
            try {
                setBackgroundColor(ContextCompat.getColor(this@ReleaseApplyActivity, R.color.c9))
                QMUIStatusBarHelper.translucent(this@ReleaseApplyActivity, ContextCompat.getColor(this@ReleaseApplyActivity, R.color.c9))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            QMUIStatusBarHelper.setStatusBarLightMode(this@ReleaseApplyActivity)
            this@ReleaseApplyActivity.topBar = QMUITopBarWrapper(backIg, centerTv, rightText, this)
        }
        // Overrides the plain finish set on backIg. Typed input shows the leave dialog unless the
        // submission already succeeded.
        topBar.resetLeftImageOnClickListener(View.OnClickListener {
            if (onInputContent() && !isSubmitSuccess) {
                onClearDialog(true)
            } else {
                finish()
            }
        })
    }

    /**
     * Does nothing beyond clearing the goods rows when the intent is null. The image field is
     * comma-separated, so "a.jpg,b.jpg" adds two FeedBackImg entries to both mImgList and
     * originalImg. The move-out time is not pre-filled.
     */
    private fun initData(intent: Intent?) {
        goodsInfoInputList.clear()
        intent?.let {
            if (it.getSerializableExtra(RELEASE_APPLY) != null)
                mEntity = it.getSerializableExtra(RELEASE_APPLY) as ReleaseRecordDetailEntity
            mEntity?.run {
                goodsInfoInputList.addAll(itemDetails)
                etTransporterValue.setText(transporter)
                etContractPhoneValue.setText(contact)
                etIDValue.setText(idCard)
                etCompanyNameValue.setText(companyName)
                etTabletValue.setText(doorplateName)
                if (image.isNotEmpty()) {
                    image.split(",").forEach {
                        mImgList.add(FeedBackImg(it))
                        originalImg.add(FeedBackImg(it))
                    }
                }
            }
        }
    }

    /**
     * Applies the same rule as the top-bar back icon.
     */
    override fun onBackPressed() {
        if (onInputContent() && !isSubmitSuccess) {
            onClearDialog(true)
        } else
            super.onBackPressed()
    }

    /**
     * Returns true at the first non-blank item name or spec, or at the first non-blank field in
     * the order below. Whitespace-only text counts as empty, and photos are not checked.
     */
    private fun onInputContent(): Boolean {
        mAdapter.data.forEach {
            if (!it.itemName.isBlank() || !it.itemSpec.isBlank())
                return true
        }
        // 搬出时间
        val moveOutTime = tvMoveOutTimeValue.text.toString()
        moveOutTime.run {
            if (!isBlank()) {
                return true
            }
        }
        // 运输人
        val transporter = etTransporterValue.text.toString()
        transporter.run {
            if (!isBlank()) {
                return true
            }
        }
        // 运输人联系电话
        val transporterPhone = etContractPhoneValue.text.toString()
        transporterPhone.run {
            if (!isBlank()) {
                return true
            }
        }
        // 运输人身份证号
        val transporterId = etIDValue.text.toString()
        transporterId.run {
            if (!isBlank()) {
                return true
            }
        }
        // 物品所属企业名称
        val companyName = etCompanyNameValue.text.toString()
        companyName.run {
            if (!isBlank()) {
                return true
            }
        }
        // 物品所属楼层、门牌号
        val floor = etTabletValue.text.toString()
        floor.run {
            if (!isBlank()) {
                return true
            }
        }
        return false
    }

    /**
     * With finishAfter true, confirming closes the screen. With false, confirming clears the item
     * rows and every field, then opens the record list. The positive button's colour is set after
     * show, because AlertDialog creates its buttons when shown; the null check covers that case.
     */
    private fun onClearDialog(finishAfter: Boolean) {
        val dialog = AlertDialog.Builder(this, R.style.my_alert_dialog_style).create()
        // quit
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定离开") { dialogInterface, i ->
            if (!finishAfter) {
                mAdapter.clearInput()

                tvMoveOutTimeValue.text = ""// 搬出时间
                etTransporterValue.setText("")// 运输人
                etContractPhoneValue.setText("")// 运输人联系电话
                etIDValue.setText("")// 运输人身份证号
                etCompanyNameValue.setText("")// 物品所属企业名称
                etTabletValue.setText("")// 物品所属楼层、门牌号

                dialogInterface.dismiss()
                ReleaseApplyRecordActivity.lunch(this@ReleaseApplyActivity)
            } else {
                dialogInterface.dismiss()
                finish()
            }
        }
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "留在本页") { dialogInterface, i ->
            dialogInterface.dismiss()
        }
        dialog.setCancelable(true)
        dialog.setMessage("离开后将不会保存，确认离开吗?")
        dialog.show()
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.c1))
        }
    }

    /**
     * 验证提交内容
     */
    private fun onCheckSubmitContent(): Boolean {
        // 检查物品信息是否填写
        var goodInputExist = false
        // Each row must have both name and spec, or neither. The first half-filled row fails with
        // its 1-based number; for example, row 2 with name "desk" and a blank spec shows the
        // message for item 2. Fully blank rows pass, but at least one complete row is required,
        // and if none exists the message names item 1.
        mAdapter.data.forEachIndexed { index, goodsInfoInputEntity ->
            if (!goodsInfoInputEntity.itemName.isBlank()) {
                goodInputExist = true
                if (goodsInfoInputEntity.itemSpec.isBlank()) {
                    toast("物品${index + 1}${getString(R.string.info_must_input)}")
                    return false
                }
            } else if (!goodsInfoInputEntity.itemSpec.isBlank()) {
                toast("物品${index + 1}${getString(R.string.info_must_input)}")
                return false
            }
        }
        if (!goodInputExist) {
            toast("物品1${getString(R.string.info_must_input)}")
            return false
        }

        // 搬出时间
        val moveOutTime = tvMoveOutTimeValue.text.toString()
        // The remaining fields are checked in a fixed order, and only the first blank one is
        // reported.
        moveOutTime.run {
            if (isBlank()) {
                this@ReleaseApplyActivity.toast("搬出时间${getString(R.string.info_must_input)}")
                return false
            }
        }
        // 运输人
        val transporter = etTransporterValue.text.toString()
        transporter.run {
            if (isBlank()) {
                this@ReleaseApplyActivity.toast("运输人${getString(R.string.info_must_input)}")
                return false
            }
        }
        // 运输人联系电话
        val transporterPhone = etContractPhoneValue.text.toString()
        transporterPhone.run {
            if (isBlank()) {
                this@ReleaseApplyActivity.toast("运输人联系电话${getString(R.string.info_must_input)}")
                return false
            }
        }
        // 运输人身份证号
        val transporterId = etIDValue.text.toString()
        transporterId.run {
            if (isBlank()) {
                this@ReleaseApplyActivity.toast("运输人身份证号${getString(R.string.info_must_input)}")
                return false
            }
        }
        // 物品所属企业名称
        val companyName = etCompanyNameValue.text.toString()
        companyName.run {
            if (isBlank()) {
                this@ReleaseApplyActivity.toast("物品所属企业名称${getString(R.string.info_must_input)}")
                return false
            }
        }
        // 物品所属楼层、门牌号
        val floor = etTabletValue.text.toString()
        floor.run {
            if (isBlank()) {
                this@ReleaseApplyActivity.toast("物品所属楼层、门牌号${getString(R.string.info_must_input)}")
                return false
            }
        }
        return true
    }

    /**
     * 添加到照片上传队列
     */
    private fun addImgUploadQueue() {
        // The loading dialog stays up until the submission result arrives, or until an upload that
        // does not fully succeed closes it.
        mLoadingDialog.show()
        // Counts the grid adapter's items, not mImgList. With no photos, submission goes straight
        // on with the current mUploadedImg.
        val size = mAddAdapter?.items?.size ?: 0
        if (size == 0) {
            submit()
        } else {
            EventCollectUtil.onEventCount(this, "goods_pass_upload_photo")
            uploadBefore()
        }
    }

    /**
     * 上传前比较图片是否重复
     */
    private fun uploadBefore() {
        // Splits the selected photos into reused ones, whose path equals an originalImg path, and
        // new ones. With originals [a, b] and selection [a, c], mUploadedImg becomes "a" and only
        // c is uploaded, so the result is "a," followed by c's uploaded entry.
        val imgList = ArrayList<FeedBackImg>()
        imgList.addAll(mAddAdapter?.items ?: emptyList())
        val newList = ArrayList<String>()
        if (originalImg.size > 0) {
            originalImg.forEach { original ->
                val iterator = imgList.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next().imgPath == original.imgPath) {
                        iterator.remove()
                        newList.add(original.imgPath)
                    }
                }
            }
        }
        // 重复的图片
        mUploadedImg = newList.joinToString(",")
        if (imgList.size > 0) {
            val compressPaths = imgList.map { it.compressPath }
            if (compressPaths.isEmpty()) {
                GlobalScope.launch(Dispatchers.Main) {
                    mUploadedImg = if (mUploadedImg.isNotEmpty()) {
                        "$mUploadedImg,"
                    } else {
                        ""
                    }
                    submit()
                }
            } else {
                val uploadFileInfoList = compressPaths.map { FileInfo(it, "business/prop/services", true) }
                // Only the all-failed flag, the all-success flag and the success list are used.
                // All failed: the dialog closes, a tip dialog appears and nothing is submitted.
                // Partial success: the dialog only closes.
                OssUploader.upload(this, uploadFileInfoList) { isAllFailed, isAllSuccess, _, _, _, _, _, _, successList ->
                    if (isAllFailed) {
                        // UI changes from the callback are posted to the main dispatcher.
                        GlobalScope.launch(Dispatchers.Main) {
                            mLoadingDialog.close()
                        }
                        TipManager.showDialog(this,
                                getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
                                getString(cn.welverex.lzm.connector.R.string.compress_failed))
                        return@upload
                    }
                    // The uploaded entries are joined with commas and appended after the reused
                    // paths, then submit runs on the main thread.
                    if (isAllSuccess) {
                        val newList = successList.joinToString(",")
                        GlobalScope.launch(Dispatchers.Main) {
                            mUploadedImg = if (mUploadedImg.isNotEmpty()) {
                                "$mUploadedImg,$newList"
                            } else {
                                newList
                            }
                            submit()
                        }
                    } else {
                        GlobalScope.launch(Dispatchers.Main) {
                            mLoadingDialog.close()
                        }
                    }
                }
            }
        } else {
            submit()
        }
    }

    /**
     * Created in setup; it must exist before addImgUploadQueue shows it.
     */
    internal lateinit var mLoadingDialog: LoadingDialog

    /**
     * Comma-separated image list sent by submit, assembled in uploadBefore.
     */
    internal var mUploadedImg = ""

    /**
     * Keeps only rows with both name and spec filled. Validation has already rejected half-filled
     * rows, so this step drops fully blank rows. applicationId falls back to 0 when there is no
     * mEntity.
     */
    internal fun submit() {
        val itemDetails = ArrayList<GoodsInfoInputEntity>()
        for (item in mAdapter.data) {
            if (!item.itemName.isBlank() && !item.itemSpec.isBlank()) {
                itemDetails.add(item)
            }
        }
        val releaseApplyEntity = ReleaseApplyEntity(
                etCompanyNameValue.text.toString(),// 物品所属企业名称
                etContractPhoneValue.text.toString(),// 运输人联系电话
                etTabletValue.text.toString(),// 物品所属楼层、门牌号
                TimeUtil.dataForTime(tvMoveOutTimeValue.text.toString()),// 搬出时间
                etIDValue.text.toString(),// 运输人身份证号
                mUploadedImg,// 图片
                itemDetails,// 物品详情
                etTransporterValue.text.toString(),// 运输人
                mEntity?.applicationId ?: 0// 申请ID
        )

        loadReleaseApplySubmit(releaseApplyEntity)
    }

    /**
     * Each call observes a fresh LiveData from PropertyVm. Only Success and Failure are handled,
     * and any other state is ignored.
     */
    private fun loadReleaseApplySubmit(releaseApplyEntity: ReleaseApplyEntity) = propertyVm.loadReleaseApplySubmit(releaseApplyEntity).observe(this, Observer {
        when (it.state) {
            ResourceState.Success -> onReleaseApplySubmit(true, it.data, "")
            ResourceState.Failure -> onReleaseApplySubmit(false, null, it.message)
            else -> {
            }
        }
    })

    /**
     * Set only on a successful submission; after that, back and the back icon finish without the
     * leave dialog.
     */
    private var isSubmitSuccess = false

    /**
     * On failure, only the loading dialog closes and msg is not shown. On success, the form and
     * the record link are hidden, and the success panel shows the returned property contact
     * number.
     */
    private fun onReleaseApplySubmit(isSuccess: Boolean, entity: ReleaseSubmitSuccessEntity?, msg: String?) {
        mLoadingDialog.close()
        if (isSuccess) {
            isSubmitSuccess = true

            topBar.rightTextVisibility = View.GONE
            llNotPermission.visibility = View.GONE
            groupSubmit.visibility = View.GONE
            entity?.run {
                tvClientPhone.text = entity.propertyContact
            }
            groupSuccess.visibility = View.VISIBLE
        }
    }

    /**
     * Observes the permission LiveData; as with submission, only Success and Failure reach the
     * handler.
     */
    private fun loadReleasePermission() = propertyVm.loadReleasePermission().observe(this, Observer {
        when (it.state) {
            ResourceState.Success -> onReleasePermission(true, it.data, "")
            ResourceState.Failure -> onReleasePermission(false, null, it.message)
            else -> {
            }
        }
    })

    /**
     * The progress bar hides whatever the result. On failure no panel is made visible. When
     * hasApplicatePermit is 0, only the no-permission panel shows; otherwise the form and the
     * record link show. When hasInEffectiveTimePermit is also 0, NoWorkingDialog shows
     * noPermitMessage, and a true result from it finishes the screen.
     */
    private fun onReleasePermission(isSuccess: Boolean, entity: ReleasePermissionEntity?, msg: String?) {
        progressBar.hide()
        if (isSuccess) {
            entity?.run {
                if (hasApplicatePermit == 0) {
                    groupSubmit.visibility = View.GONE
                    groupSuccess.visibility = View.GONE
                    topBar.rightTextVisibility = View.GONE
                    llNotPermission.visibility = View.VISIBLE
                } else {
                    llNotPermission.visibility = View.GONE
                    groupSuccess.visibility = View.GONE
                    topBar.rightTextVisibility = View.VISIBLE
                    groupSubmit.visibility = View.VISIBLE

                    if (hasInEffectiveTimePermit == 0) {
                        EventCollectUtil.onEventCount(this@ReleaseApplyActivity, "goods_pass_work_time_tip")

                        NoWorkingDialog(this@ReleaseApplyActivity, entity.noPermitMessage) {
                            if (it) {
                                finish()
                            }
                        }.show()
                    }
                }
            }
        }
    }
}
