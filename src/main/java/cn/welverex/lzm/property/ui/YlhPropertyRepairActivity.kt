/*
 * Shows a property repair form: a description of up to 300 characters, a repair type picked from a
 * dialog, a position picked through a routed address service, and optional images from a grid set
 * up with a limit of 3. Every input change calls updateInputButton, which enables submit only when
 * text, type and position are all present. Submitting shows the loading dialog and uploads any
 * images through OssUploader. It then passes the comma-joined URLs, or an empty string, to
 * commitContent. commitContent posts a JSON body through PropertyVm and closes the dialog on
 * success or failure.
 */
package cn.welverex.lzm.property.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.closeInput
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.address.bean.AddressFloorInfo
import cn.welverex.lzm.connector.address.bean.BuildingInfo
import cn.welverex.lzm.connector.address.bean.Doorplate
import cn.welverex.lzm.connector.address.service.AddressSelectedListener
import cn.welverex.lzm.connector.address.service.SelectAddressService
import cn.welverex.lzm.connector.photo.FeedBackUploadBitmapActivity
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.RepairTypeBean
import cn.welverex.lzm.property.ui.dialog.SelectPropertyRepairDialog
import cn.welverex.lzm.property.ui.vm.PropertyVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_property_repair.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

/**
 * 物业
 */

@Route(path = "/property/YlhPropertyRepairActivity")
class YlhPropertyRepairActivity : FeedBackUploadBitmapActivity() {
    companion object {
        // 最多输入字数
        private const val EDIT_MAX_COUNT = 300
        // 最多选择图片数
        private const val MAX_SELECT_NUM = 3
    }
    /**
     * Scoped to this activity through ViewModelProviders, so the same instance is reused for every
     * submission.
     */
    private val propertyVm: PropertyVm by lazy {
        ViewModelProviders.of(this).get(PropertyVm::class.java)
    }
    /**
     * Shown when submit is tapped and closed only on upload failure or on a Success or Failure
     * result in commitContent.
     */
    val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this, "正在上传")
    }
    /**
     * Set only by the address selection callback and cleared when the repair type changes;
     * updateInputButton requires it non-empty.
     */
    @JvmField
    var position: String? = null
    @JvmField
    var repairTypeBean: RepairTypeBean? = null
    /**
     * May be null, in which case tapping the position row does nothing because of the safe call.
     */
    val addressService: SelectAddressService? by lazy {
        ARouterUtil.navigation("/ts/SelectAddressDialog") as SelectAddressService?
    }

    /**
     * Optional intent extra that replaces the default centered title when non-empty.
     */
    private val customTitle: String? by lazy {
        intent.getStringExtra("custom_title")
    }

    override fun setup() {
        setContentView(R.layout.activity_property_repair)

        val centerView = TextView(this)
        centerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        centerView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        centerView.text = getString(R.string.title_activity_service_repair)
        centerView.visibility = View.VISIBLE
        // Caps the title at half the screen width; with one line and END ellipsizing, longer
        // titles end in an ellipsis.
        centerView.maxWidth = getScreenWidth(this) / 2
        centerView.ellipsize = TextUtils.TruncateAt.END
        centerView.maxLines = 1
        titleBar.setCenterView(centerView)

        val backButton = QMUIAlphaImageButton(this)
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
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // Any exception from the colour lookup or status bar call is printed and setup continues.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        addStatusBarTopPadding(titleBar)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        val topBarWrapper = QMUITopBarWrapper(backButton, centerView, rightText, titleBar)
        // Replaces the back handler so the keyboard is closed before leaving.
        topBarWrapper.resetLeftImageOnClickListener(View.OnClickListener {
            closeInput()
            onBackPressed()
        })
        if (!customTitle.isNullOrEmpty()) {
            topBarWrapper.resetCenterText(customTitle!!)
        }

        // The length filter stops input at 300 characters, so the length check in
        // updateInputButton normally holds.
        etContent.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(EDIT_MAX_COUNT))
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Shows the untrimmed length, for example 12 typed characters gives "12/300",
                // while the button check uses the trimmed text.
                tvCount.text = "${s.toString().length}/$EDIT_MAX_COUNT"
                updateInputButton(s.toString().trim())
            }
        })
        setFeedbackAddAdapter(gvImages, MAX_SELECT_NUM)
        vi_property_repair_position.setOnClickListener {
            addressService?.selectAddress(this, 2, object :
                    AddressSelectedListener {
                override fun onSelected(building: BuildingInfo?, floor: AddressFloorInfo?, door: Doorplate?) {
                    // Joins building and floor names, with a missing part becoming empty; building
                    // "A" with no floor gives "A". The door plate is not used.
                    position = String.format("%s%s", building?.buildingName?:"", floor?.floorName?:"")
                    tv_property_repair_position.text = position
                    updateInputButton()
                }
            })
        }
        vi_property_repair_type.setOnClickListener {
            // Any dialog already attached under this tag is removed with an immediate commit, so
            // only one instance is shown at a time.
            val fragmentTag = SelectPropertyRepairDialog::class.java.simpleName
            (supportFragmentManager.findFragmentByTag(fragmentTag) as? SelectPropertyRepairDialog)?.let {
                supportFragmentManager.beginTransaction().run {
                    remove(it)
                    commitNowAllowingStateLoss()
                }
            }
            SelectPropertyRepairDialog().show(supportFragmentManager, fragmentTag) {
                tv_property_repair_type.text = it.item
                // Picking a different type after an earlier one clears the position, and submit
                // stays disabled until a new position is chosen. The first pick keeps any position
                // already set.
                if (repairTypeBean != null && repairTypeBean != it) {
                    position = ""
                    tv_property_repair_position.text = position
                }
                repairTypeBean = it
                updateInputButton()
            }
        }

        btnSubmit.setOnClickListener {
            loadingDialog.show()
            // A null adapter or item list gives null, which takes the no-image path below, as an
            // empty list does.
            val path = mAddAdapter?.items?.map { it.compressPath }
            if (path.isNullOrEmpty()) {
                // Views and the LiveData observer in commitContent are handled on the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    updateInputButton()
                    commitContent("")
                }
            } else {
                // Each compressed path becomes one upload entry under the same remote folder.
                val files = path.map { FileInfo(it, "business/prop/services", true) }
                OssUploader.upload(this, files) { compressFailed, isComplete, currentProgress, maxProgress, free, total, remain, currentIndex, ossUrls ->
                    if (compressFailed) {
                        GlobalScope.launch(Dispatchers.Main) {
                            updateInputButton()
                            loadingDialog.close()
                        }
                        TipManager.showDialog(this, getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
                                getString(cn.welverex.lzm.connector.R.string.compress_failed))
                        return@upload
                    }
                    if (isComplete) {
                        // Uploaded URLs are comma-joined, so ["u1", "u2"] becomes "u1,u2", the
                        // format the image field expects.
                        val imgUrl = ossUrls.joinToString(",")
                        GlobalScope.launch(Dispatchers.Main) {
                            updateInputButton()
                            commitContent(imgUrl)
                        }
                    } else {
                        GlobalScope.launch(Dispatchers.Main) {
                            updateInputButton()
                            loadingDialog.close()
                        }
                    }
                }
            }
        }
    }

    /**
     * Defaults to the current trimmed text; whitespace-only input trims to empty and keeps submit
     * disabled.
     */
    private fun updateInputButton(content: String = etContent.text.toString().trim()) {
        val enable = content.isNotEmpty() && content.length <= EDIT_MAX_COUNT
                && repairTypeBean != null
                && !position.isNullOrEmpty()
        btnSubmit.isEnabled = enable
    }

    /**
     * Only the image key is omitted when no URL string is given. A missing repair type sends 0 and
     * an empty item.
     */
    fun commitContent(uploadedImg: String?) {
        val json = JSONObject()
        try {
            json.put("content", etContent.text.toString())
            json.put("type", 2)
            json.put("repairType", repairTypeBean?.type?:0)
            json.put("repairItem", repairTypeBean?.item?:"")
            json.put("position", position)
            if (!uploadedImg.isNullOrEmpty()) {
                json.put("image", uploadedImg) // 多张逗号隔开
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Each call adds a new observer to the LiveData returned for this request.
        propertyVm.addProperty2(json).observe(this, Observer { resource ->
            when(resource.state) {
                // On success the loading dialog closes, a toast is shown and the activity
                // finishes. Any state without a branch here leaves the dialog showing.
                ResourceState.Success -> {
                    loadingDialog.close()
                    toast(this, getString(R.string.tip_feedback_success))
                    finish()
                }
                // On failure the loading dialog closes and the result message is shown, and the
                // form stays open so the user can submit again.
                ResourceState.Failure -> {
                    loadingDialog.close()
                    TipManager.showDialog(this, getString(R.string.dialog_tip_title), resource.message)
                }
            }
        })
    }
}
