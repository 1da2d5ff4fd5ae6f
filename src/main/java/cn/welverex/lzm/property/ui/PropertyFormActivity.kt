/*
 * Shows a property service form whose fields the server defines for one module id, lets the user
 * fill them in, and submits them with optional uploaded photos. setup builds the top bar and then
 * calls initViews, which loads the attributes through PropertyVm and hands the parsed groups to
 * onPropertyAttributes. That method flattens the groups into mRepairAttributeEntityList, the list
 * that RepairAdapter renders and that every picker callback and text edit writes into. Each write
 * calls isEnableSubmit to update the submit button. The submit button runs addImgUploadQueue, then
 * uploadImage, then commentContend, and ends in onPropertyServiceSubmit, with mLoadingDialog shown
 * for the whole chain.
 */
package cn.welverex.lzm.property.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.address.bean.AddressFloorInfo
import cn.welverex.lzm.connector.address.bean.BuildingInfo
import cn.welverex.lzm.connector.address.bean.Doorplate
import cn.welverex.lzm.connector.address.service.AddressSelectedListener
import cn.welverex.lzm.connector.address.service.SelectAddressService
import cn.welverex.lzm.connector.common.dialog.LzmTimePickerDialog
import cn.welverex.lzm.connector.photo.FeedBackUploadBitmapActivity
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.adapter.RepairAdapter
import cn.welverex.lzm.property.data.AttributeEntity
import cn.welverex.lzm.property.data.KeyValueEntity
import cn.welverex.lzm.property.data.PropertyRepairGroupEntity
import cn.welverex.lzm.property.data.RepairAttributeEntity
import cn.welverex.lzm.property.ui.dialog.SelectServiceTypeDialog
import cn.welverex.lzm.property.ui.vm.PropertyVm

import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Route(path = "/property/PropertyRepairActivity")
class PropertyFormActivity : FeedBackUploadBitmapActivity() {

    /**
     * Created in initViews over mRepairAttributeEntityList, so the adapter and this activity read
     * and write the same list objects.
     */
    private lateinit var mRepairAdapter: RepairAdapter

    private lateinit var propertyVm: PropertyVm
    private lateinit var topbarWrapper: QMUITopBarWrapper

    /**
     * The row index of the last item click. The picker callbacks read it when they fire, not when
     * they were opened, so they write into whichever row was clicked most recently.
     */
    var mCurrentPosition = 0
    /**
     * The editable form rows in server order, without the photo attribute. That attribute is held
     * separately in mPhotoRepairAttributeEntity.
     */
    val mRepairAttributeEntityList = mutableListOf<RepairAttributeEntity>()

    protected lateinit var mLoadingDialog: LoadingDialog
    /**
     * The first attribute whose widget type is "photo", or null when the module has none. It
     * decides whether the image grid is shown, required and submitted.
     */
    private var mPhotoRepairAttributeEntity: RepairAttributeEntity? = null

    /**
     * Builds the custom top bar, then calls initViews. The order matters because initViews reads
     * topbarWrapper.centerTextView, which only exists once the wrapper has been built below.
     */
    override fun setup() {
        setContentView(R.layout.activity_property_form)

        mLoadingDialog = LoadingDialog(
            this,
            ResUtil.str(R.string.uploading_property)
        )

        propertyVm = ViewModelProviders.of(this)[PropertyVm::class.java]

        val toolbar = findViewById<QMUITopBarLayout>(R.id.toolBar)

        val centerView = TextView(this)
        centerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        centerView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        centerView.text = getString(R.string.title_activity_property_service)
        centerView.visibility = View.VISIBLE
        // The title is limited to half the screen width and one ellipsized line, so a long module
        // name cannot overlap the side buttons.
        centerView.maxWidth = getScreenWidth(this) / 2
        centerView.ellipsize = TextUtils.TruncateAt.END
        centerView.maxLines = 1
        toolbar.setCenterView(centerView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolbar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightView.text = getString(R.string.title_activity_service_record)
        rightView.visibility = View.VISIBLE
        rightView.setPadding(
            QMUIDisplayHelper.dp2px(this, 20), 0,
            QMUIDisplayHelper.dp2px(this, 15), 0
        )
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        // Opens the service record screen for the same module, passing mModuleId under the
        // MODULE_ID key that this activity itself reads.
        rightView.setOnClickListener {
            val intent = Intent(this@PropertyFormActivity, PropertyServiceRecordActivity::class.java)
            intent.putExtra(MODULE_ID, mModuleId)
            startActivity(intent)
        }
        toolbar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // A failure while colouring the toolbar or status bar is only printed, so setup still goes
        // on to make the status bar light mode and build the views.
        try {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topbarWrapper = QMUITopBarWrapper(backButton, centerView, rightView, toolbar)

        initViews()
    }

    lateinit var mAddress: String

    /**
     * Reads the module from the intent, starts loading its attributes and wires the list, picker
     * dialogs, text edits and image grid to the shared attribute list.
     */
    private fun initViews() {
        findViewById<TextView>(R.id.tvGoIdentify).setOnClickListener {
            ARouterUtil.navigation("/user/CompanyIdentifyActivity")
        }

        if (intent != null) {
            // Defaults to 0 when the extra is absent. This value drives the attribute request, the
            // address flag and the submit body.
            mModuleId = intent.getIntExtra(MODULE_ID, 0)
            val moduleName = intent.getStringExtra(MODULE_NAME)
            if (!TextUtils.isEmpty(moduleName)) {
                topbarWrapper.centerTextView.text = moduleName
            }
            // Success shows the record button, hides the identify tip and fills the form. Failure
            // with the code below swaps the record button for the identify tip. Every other state
            // is ignored.
            propertyVm.loadPropertyAttributes(mModuleId).observe(this, Observer {
                when (it.state) {

                    // The response data is serialized back to JSON and parsed again so that its
                    // "groups" entry becomes a typed list of PropertyRepairGroupEntity.
                    ResourceState.Success -> {
                        topbarWrapper.rightTextView.visibility = View.VISIBLE
                        findViewById<View>(R.id.identifyTipLayout).visibility = View.GONE

                        // Missing groups parse as null, which onPropertyAttributes skips.
                        val list: List<PropertyRepairGroupEntity>? = gson.fromJson(
                            gson.toJson(it.data?.get("groups")),
                            object : TypeToken<List<PropertyRepairGroupEntity>>() {}.type)
                        onPropertyAttributes(
                            true,
                            list,
                            it.message
                        )
                    }
                    ResourceState.Failure -> {
                        // the user's company has not been identified yet
                        if (it.code == 41310) {
                            findViewById<View>(R.id.identifyTipLayout).visibility = View.VISIBLE
                            topbarWrapper.rightTextView.visibility = View.GONE
                        }
                    }
                    else -> {

                    }

                }
            })
        }


        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            addImgUploadQueue()
        }

        val repairRcv = findViewById<RecyclerView>(R.id.repair_rcv)
        repairRcv.layoutManager = LinearLayoutManager(this)
        mRepairAdapter = RepairAdapter(this, mRepairAttributeEntityList)
        findViewById<RecyclerView>(R.id.repair_rcv).adapter = mRepairAdapter
        // Item clicks open an input that matches the row's widget type: "datetime", "address" or
        // "radio". Other types do nothing.
        mRepairAdapter.setOnItemClickListener(object : RepairAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                mCurrentPosition = position
                // Ignores a stale position beyond the list and rows with no widget type.
                if (mRepairAttributeEntityList.size <= mCurrentPosition ||
                    TextUtils.isEmpty(mRepairAttributeEntityList[mCurrentPosition].getWidgetType())
                ) {
                    return
                }
                val repairAttrentity: RepairAttributeEntity =
                    mRepairAttributeEntityList[mCurrentPosition]
                Log.i(
                    TAG,
                    "mCurrentPosition = $mCurrentPosition"
                )
                Log.i(
                    TAG, repairAttrentity.toString()
                )
                when (repairAttrentity.getWidgetType()) {
                    "datetime" -> {
                        val timePickerDialog = LzmTimePickerDialog(this@PropertyFormActivity)
                        timePickerDialog.setOnTimeSelectListener(object :
                            LzmTimePickerDialog.OnTimeSelectListener {
                            override fun onTimeSelected(s: String) {
                                // The time picker reports its value as a string. That string is
                                // stored as the attribute value, the row is redrawn and the submit
                                // button is re-evaluated.
                                mRepairAttributeEntityList[mCurrentPosition].setAttrValue(s)
                                mRepairAdapter.notifyItemChanged(mCurrentPosition)
                                enableSubmit(isEnableSubmit())

                            }

                        })
                        timePickerDialog.show()

                    }

                    "address" -> {
                        // module 1 selects building and floor only, the others also the doorplate
                        var addressFlag = 3
                        if (mModuleId == 1) {
                            addressFlag = 2

                        }
                        // The safe call skips the dialog entirely when the routed address service
                        // could not be created. The null check after it then shows a toast
                        // instead.
                        mAddressDialog?.selectAddress(
                            this@PropertyFormActivity,
                            addressFlag,
                            object : AddressSelectedListener {
                                override fun onSelected(
                                    buildingInfo: BuildingInfo?,
                                    floorInfo: AddressFloorInfo?,
                                    doorplate: Doorplate?
                                ) {
                                    // The building, floor and optional doorplate names are joined
                                    // with no separator. A null building or floor is written into
                                    // the text as "null".
                                    mAddress = if (mModuleId == 1) {
                                        "${buildingInfo?.buildingName}${floorInfo?.floorName}"
                                    } else {
                                        val doorplateName: String =
                                            if (doorplate != null) doorplate.doorplateName else ""
                                        "${buildingInfo?.buildingName}${floorInfo?.floorName}$doorplateName"
                                    }

                                    // The list may have been reloaded while the address dialog was
                                    // open, so an index past its end is dropped.
                                    if (mRepairAttributeEntityList.size <= mCurrentPosition) {
                                        return
                                    }
                                    mRepairAttributeEntityList[mCurrentPosition].setAttrValue(mAddress)
                                    mRepairAdapter.notifyItemChanged(mCurrentPosition)
                                    enableSubmit(isEnableSubmit())
                                }
                            })
                        if (mAddressDialog == null) {
                            toast("地址组件异常")
                        }

                    }
                    "radio" -> {
                        // Radio rows need their option list. Without it, the click is ignored.
                        if (repairAttrentity.getInitData() == null) {
                            return
                        }
                        // Any dialog still attached under the same tag is removed synchronously
                        // before the new one is shown, so only one selection dialog exists at a
                        // time.
                        val oldDialog = supportFragmentManager.findFragmentByTag(
                            SelectServiceTypeDialog::class.java.simpleName) as? SelectServiceTypeDialog
                        if (oldDialog != null) {
                            supportFragmentManager.beginTransaction()
                                .remove(oldDialog).commitNowAllowingStateLoss()
                        }
                        val dialog = SelectServiceTypeDialog()
                        // Stores the chosen option's key, not its display value. commentContend
                        // maps the key back to its value when submitting.
                        dialog.mOnSelectKeyValueListener = {
                            mSelectKeyValueEntity = it
                            mRepairAttributeEntityList[mCurrentPosition].setAttrValue(mSelectKeyValueEntity!!.getKey())
                            mRepairAdapter.notifyItemChanged(mCurrentPosition)
                            enableSubmit(isEnableSubmit())
                        }
                        dialog.show(
                            supportFragmentManager,
                            SelectServiceTypeDialog::class.java.simpleName,
                            repairAttrentity.getTitle(),
                            repairAttrentity.getInitData()!!
                        )
                    }
                }
            }
        })
        // Typed text goes straight into the model without notifying the adapter. Only the submit
        // button state is refreshed.
        mRepairAdapter.setOnTextChangeListener(object : RepairAdapter.OnTextChangeListener {
            override fun onTextChange(position: Int, s: String) {
                mRepairAttributeEntityList[position].setAttrValue(s)
                enableSubmit(isEnableSubmit())
            }

        })

        // Attaches the image grid. isEnableSubmit and uploadImage read the chosen images from
        // mAddAdapter.
        setFeedbackAddAdapter(findViewById<GridView>(R.id.gv_images))
    }

    /**
     * Always hides the progress bar. The form is only rebuilt when succeed is true and data is
     * non-null, and this replaces any earlier rows.
     */
    fun onPropertyAttributes(
        succeed: Boolean,
        data: List<PropertyRepairGroupEntity>?,
        message: String?
    ) {

        findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
        if (succeed && data != null) {
            mRepairAttributeEntityList.clear()

            // Groups are concatenated in order, so rows appear group by group. For example, groups
            // of 2 and 3 attributes give 5 rows.
            data.forEach { group ->
                mRepairAttributeEntityList.addAll(group.attributes)
            }
            // the photo attribute is shown by the image grid instead of the list
            var hasPhoto = false
            val pos = mRepairAttributeEntityList.size
            for (position in 0 until pos) {
                val repairAttrentity = mRepairAttributeEntityList[position]
                when (repairAttrentity.getWidgetType()) {
                    "photo" -> {
                        mPhotoRepairAttributeEntity = mRepairAttributeEntityList[position]
                        // Only the first photo attribute is pulled out. The break is needed
                        // because removeAt shrinks the list while the loop bound pos stays fixed.
                        // For example, 4 rows with the photo at index 1 leave 3 rows, and
                        // continuing the loop would reach index 3 and fail.
                        mRepairAttributeEntityList.removeAt(position)
                        hasPhoto = true
                        break
                    }
                }
            }

            mRepairAdapter.notifyDataSetChanged()
            findViewById<ConstraintLayout>(R.id.upload_con_layout).visibility =
                if (hasPhoto) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.btn_submit).visibility = View.VISIBLE
        }
    }

    /**
     * The loading dialog is closed on both outcomes. Only success shows a toast and closes the
     * form, so after a failure the user can submit again.
     */
    private fun onPropertyServiceSubmit(succeed: Boolean, message: String?) {
        mLoadingDialog.close()
        if (succeed) {
            toast("提交成功")
            finish()
        }
    }

    /**
     * Submit is allowed only when every attribute with required == 1 has a non-empty value and, if
     * the photo attribute is required, at least one image has been chosen.
     */
    internal fun isEnableSubmit(): Boolean {
        // Returns on the first required row that has an empty value. For example, rows with
        // required values 1 and 0 and both empty give false, because of the first row.
        mRepairAttributeEntityList.forEach { attr ->
            if (attr.getRequired() == 1 && TextUtils.isEmpty(attr.getAttrValue())) {
                return false
            }
        }
        // When there is no photo attribute, images never block submission.
        if (mPhotoRepairAttributeEntity != null) {
            if (mPhotoRepairAttributeEntity!!.getRequired() == 1 &&
                mAddAdapter?.items.isNullOrEmpty()
            ) {
                return false
            }
        }
        return true
    }

    internal fun enableSubmit(enable: Boolean) {
        findViewById<TextView>(R.id.btn_submit).isEnabled = enable
    }

    /**
     * The comma-joined urls of the images uploaded by the current submission. It is reset at the
     * start of every upload.
     */
    var mUploadedImg: String = ""

    /**
     * Shows the loading dialog before starting the upload. Every ending of the upload and submit
     * chain closes it again, except a submit state other than success or failure.
     */
    private fun addImgUploadQueue() {
        mLoadingDialog.show()
        uploadImage()

    }

    /**
     * Uploads the chosen images, then submits the form with their urls.
     */
    private fun uploadImage() {
        mUploadedImg = ""
        // Sends the compressed file path of each chosen image, not its original path.
        val images = mAddAdapter?.items?.map {
            it.compressPath
        }
        val ctx = this
        if (images.isNullOrEmpty()) {
            // With no images, the form is submitted at once on the main thread and no photo
            // attribute is sent.
            GlobalScope.launch(Dispatchers.Main) {
                mUploadedImg = ""
                commentContend()
            }
        } else {
            val ossUploader = OssUploader
            // Every file goes to the same storage folder. The flag passed with each file is
            // forwarded to FileInfo unchanged.
            val orderFiles = images.map { FileInfo(it, "business/prop/services", true) }
            var uploadUrls = ""
            // Only the compress-failed flag, the success flag and the url list of this callback
            // are used. UI work from it is dispatched to the main thread.
            ossUploader.upload(ctx, orderFiles) { compressFailed, uploadSucceed, _, _, _, _, _, _, urls ->
                if (compressFailed) {
                    GlobalScope.launch(Dispatchers.Main) {
                        mLoadingDialog.close()
                    }
                    // After a compression failure, the form is not submitted and the user sees a
                    // tip dialog.
                    TipManager.showDialog(ctx,
                        ctx.getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
                        ctx.getString(cn.welverex.lzm.connector.R.string.compress_failed))
                } else if (uploadSucceed) {
                    // The urls are joined in the order the uploader returns them. For example, two
                    // urls a and b become "a,b".
                    uploadUrls = urls.joinToString(",")
                    GlobalScope.launch(Dispatchers.Main) {
                        mUploadedImg = uploadUrls
                        commentContend()
                    }
                } else {
                    // A plain upload failure only closes the loading dialog, with no message and
                    // no submission.
                    GlobalScope.launch(Dispatchers.Main) {
                        mLoadingDialog.close()
                    }
                }
            }
        }
    }

    /**
     * Builds one AttributeEntity per filled row, adds the photo urls and posts the request body
     * with moduleId and attributes, then hands the result to onPropertyServiceSubmit.
     */
    internal fun commentContend() {
        val attributes = mutableListOf<AttributeEntity>()
        mRepairAttributeEntityList.forEach { attr ->
            if (TextUtils.isEmpty(attr.getAttrValue())) {
                // Empty rows are left out of the request entirely, whether or not they are
                // required.
                return@forEach
            }
            // For radio rows the stored key is swapped for the matching option's value. A key that
            // matches no option adds nothing, and a key that matches several options adds one
            // entry for each.
            if (attr.getWidgetType() == "radio" && attr.getInitData() != null) {
                attr.getInitData()!!.forEach {
                    if (it.getKey() == attr.getAttrValue()) {
                        attributes.add(AttributeEntity(attr.getAttrCode(), it.getValue()))
                    }
                }
            } else {
                attributes.add(AttributeEntity(attr.getAttrCode(), attr.getAttrValue()))

            }
        }
        // Photo urls are sent under the photo attribute's code only when that attribute exists and
        // at least one image was uploaded.
        if (mPhotoRepairAttributeEntity != null && !TextUtils.isEmpty(mUploadedImg)) {
            attributes.add(
                AttributeEntity(
                    mPhotoRepairAttributeEntity!!.getAttrCode(),
                    mUploadedImg)
            )
        }
        val requestBody = BodyBuilder.build(mapOf("moduleId" to mModuleId,
            "attributes" to attributes))
        propertyVm.loadPropertyServiceSubmit(requestBody).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    onPropertyServiceSubmit(true, it.message)

                }
                ResourceState.Failure -> {
                    onPropertyServiceSubmit(false, it.message)

                }
                else -> {

                }

            }
        })
    }

    /**
     * Resolved through ARouter on first use and then kept. It stays null when the route does not
     * yield a SelectAddressService.
     */
    val mAddressDialog: SelectAddressService?
        by lazy { ARouterUtil.navigation("/ts/SelectAddressDialog") as SelectAddressService? }


    var mModuleId = 0
    /**
     * The option most recently picked in a radio dialog. Its key is also copied into the row's
     * value.
     */
    var mSelectKeyValueEntity: KeyValueEntity? = null

    companion object {
        val TAG: String = PropertyFormActivity::class.java.simpleName
        /**
         * The intent extra keys for the module id and the optional title, which replaces the
         * default top bar text when it is non-empty.
         */
        const val MODULE_ID = "repair_module_id"
        const val MODULE_NAME = "repair_module_name"

    }


}
