/*
 * Shows a form for a help request of up to 300 characters with up to three attached images, and
 * submits it. setup builds the top bar, limits and counts the text in etContent, and registers the
 * image grid adapter from the parent class. On submit, a loading dialog opens. With no images,
 * commitContent runs directly with an empty string; otherwise the compressed image paths are
 * uploaded through OssUploader and the returned URLs, joined by commas, go to commitContent.
 * commitContent sends a JSON body through PropertyVm and closes the dialog on Failure or Success,
 * finishing the screen on Success.
 */
package cn.welverex.lzm.property.ui

import com.alibaba.android.arouter.facade.annotation.Route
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
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.photo.FeedBackUploadBitmapActivity
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.ui.vm.PropertyVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_property_askhelp.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

/**
 * Registered under this ARouter path; an optional "custom_title" string extra replaces the default
 * title.
 */
@Route(path = "/property/YlhPropertyAskHelpActivity")
class YlhPropertyAskHelpActivity : FeedBackUploadBitmapActivity() {

    companion object {
        /**
         * Passed to setFeedbackAddAdapter as the most images the grid accepts.
         */
        private const val MAX_SELECT_NUM = 3
        /**
         * Used as the hard input length filter, as the upper end of the submit-enable range and as
         * the counter's denominator.
         */
        private const val EDIT_MAX_COUNT = 300
    }

    private val propertyVm: PropertyVm by lazy { ViewModelProviders.of(this).get(PropertyVm::class.java) }

    private val customTitle: String? by lazy { intent.getStringExtra("custom_title") }

    /**
     * One dialog instance is shown on submit and closed on the failure and success paths.
     */
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(this, "正在上传") }

    /**
     * setContentView must run first, because the synthetic properties etContent, tvCount, gvImages
     * and btnSubmit look up views in the inflated layout.
     */
    override fun setup() {
        setContentView(R.layout.activity_property_askhelp)
        val topBar = findViewById<QMUITopBarLayout>(R.id.titleBar)

        // 标题栏：居中标题、左侧返回按钮、右侧（隐藏的）文字按钮
        val centerView = TextView(this)
        centerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        centerView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        centerView.text = getString(R.string.title_activity_service_askforhelp)
        centerView.visibility = View.VISIBLE
        // Capping the width at half the screen makes a long custom title end in an ellipsis on one
        // line.
        centerView.maxWidth = getScreenWidth(this) / 2
        centerView.ellipsize = TextUtils.TruncateAt.END
        centerView.maxLines = 1
        topBar.setCenterView(centerView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        // Created hidden with empty text and a no-op click handler, but still added so
        // QMUITopBarWrapper receives a right view.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If the colour lookup or translucency call throws, the stack trace is printed and setup
        // continues.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The padding keeps the bar below the translucent status bar, and light mode gives dark
        // status bar icons over the bar's background.
        addStatusBarTopPadding(topBar)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        val topBarWrapper = QMUITopBarWrapper(backButton, centerView, rightText, topBar)
        // Replaces the plain finish listener so the keyboard is closed first and the exit goes
        // through onBackPressed.
        topBarWrapper.resetLeftImageOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                closeInput()
                onBackPressed()
            }
        })

        // The default title stays when the extra is null or empty.
        if (!customTitle.isNullOrEmpty()) {
            topBarWrapper.resetCenterText(customTitle!!)
        }

        // Input past 300 characters is truncated, so the counter never shows more than 300/300.
        val maxFilter = InputFilter.LengthFilter(EDIT_MAX_COUNT)
        etContent.filters = arrayOf(maxFilter)
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val currentInputString = s.toString()
                val currentInputCount = currentInputString.length
                // The counter uses the untrimmed length while updateInputButton trims, so "  "
                // shows 2/300 but submit stays disabled.
                tvCount.text = "$currentInputCount/$EDIT_MAX_COUNT"

                updateInputButton()
            }

        })

        setFeedbackAddAdapter(gvImages, MAX_SELECT_NUM)

        btnSubmit.setOnClickListener {
            loadingDialog.show()
            // If mAddAdapter is null or has no items, imagePathList is null or empty and a
            // text-only submission follows.
            val adapterItem = mAddAdapter?.items
            val imagePathList = adapterItem?.map { it.compressPath }
            if (imagePathList.isNullOrEmpty()) {
                GlobalScope.launch(Dispatchers.Main) {
                    updateInputButton()
                    commitContent("")
                }
            } else {
                // Each compressed path becomes a FileInfo targeting the "business/prop/services"
                // folder.
                val fileInfos = imagePathList.map { FileInfo(it, "business/prop/services", true) }
                // Of the callback values, only compressionFailed and uploadSuccess are acted on;
                // progress and size values are ignored.
                OssUploader.upload(this, fileInfos) { compressionFailed, uploadSuccess, progressPercent, uploadedSize, totalSize, uploadedIndex, totalIndex, fileCount, resUrls ->
                    if (compressionFailed) {
                        GlobalScope.launch(Dispatchers.Main) {
                            updateInputButton()
                            loadingDialog.close()
                        }
                        TipManager.showDialog(this, getString(cn.welverex.lzm.connector.R.string.dialog_tip_title), getString(cn.welverex.lzm.connector.R.string.compress_failed))
                    } else if (uploadSuccess) {
                        // For example, URLs a and b become "a,b", which commitContent stores under
                        // "image".
                        val result = resUrls.joinToString(",")
                        GlobalScope.launch(Dispatchers.Main) {
                            updateInputButton()
                            commitContent(result)
                        }
                    }
                }
            }
        }
    }

    /**
     * Submit is enabled for 1 to 300 characters after trimming; "  hi " counts as 2 and enables
     * it, blank text disables it.
     */
    private fun updateInputButton(currentText: String = etContent.text.toString().trim()) {
        val currentInputCount = currentText.length
        btnSubmit.isEnabled = currentInputCount in 1..EDIT_MAX_COUNT
    }

    private fun commitContent(uploadedImg: String) {
        val jsonObj = JSONObject()
        try {
            jsonObj.put("content", etContent.text.toString())
            jsonObj.put("type", 1)
            // The "image" key is omitted for a text-only submission.
            if (!TextUtils.isEmpty(uploadedImg)) jsonObj.put("image", uploadedImg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Each call registers a new observer on the returned LiveData; any state other than
        // Failure or Success leaves the dialog open.
        propertyVm.addProperty2(jsonObj).observe(this, Observer {
            when (it.state) {
                ResourceState.Failure -> {
                    loadingDialog.close()
                    TipManager.showDialog(this, getString(R.string.dialog_tip_title), it.message)
                }
                ResourceState.Success -> {
                    loadingDialog.close()
                    toast(this, getString(R.string.tip_feedback_success))
                    // Closing the screen on success ends the flow after the confirmation toast.
                    finish()
                }
            }
        })
    }

}
