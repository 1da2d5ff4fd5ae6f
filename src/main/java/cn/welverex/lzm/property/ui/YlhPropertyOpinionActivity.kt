/*
 * Shows a feedback form where the user writes up to 300 characters, picks one of two opinion types
 * and attaches up to three images, then submits it through PropertyVm. setup builds the top bar
 * and wires the text input, the two type toggles and the submit button. Each text or type change
 * calls updateInputButton, which enables submitting only with non-blank text and a chosen type.
 * Submitting shows the shared loading dialog, uploads any compressed images with OssUploader and
 * passes the comma-joined URLs to commitContent. commitContent posts a JSON body and closes the
 * screen on success.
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

import kotlinx.android.synthetic.main.activity_property_opinion.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

@Route(path = "/property/YlhPropertyOpinionActivity")
class YlhPropertyOpinionActivity : FeedBackUploadBitmapActivity() {

    /**
     * MAX_SELECT_NUM caps the image grid. EDIT_MAX_COUNT is used both as the input length filter
     * and as the limit in updateInputButton.
     */
    companion object {
        private const val MAX_SELECT_NUM = 3
        private const val EDIT_MAX_COUNT = 300
    }

    /**
     * Created lazily on first submit, scoped to this activity by ViewModelProviders.
     */
    private val propertyVm by lazy { ViewModelProviders.of(this).get(PropertyVm::class.java) }
    /**
     * May be null when the extra is absent; it replaces the default title only when it is
     * non-empty.
     */
    private val customTitle by lazy {
        intent.getStringExtra("custom_title")
    }
    /**
     * One dialog instance is reused across the upload and submit steps, so every exit path must
     * close this same object.
     */
    private val loadingDialog by lazy {
        LoadingDialog(this, "正在上传")
    }

    override fun setup() {
        setContentView(R.layout.activity_property_opinion)
        //标题
        val mTopBar: QMUITopBarLayout = findViewById(R.id.titleBar)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_service_opinion)
        titleView.visibility = View.VISIBLE
        // Capped at half the screen width, with one line and an end ellipsis, so a long custom
        // title cannot push into the side buttons.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        mTopBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        mTopBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        // The right-hand text is added empty, hidden and with a no-op click, so the top bar has no
        // visible right action.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        mTopBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // Colour and translucency errors are only printed, so the screen still opens if the colour
        // setup throws.
        try {
            mTopBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Padding is added to the top bar so its content sits below the status bar once the bar is
        // made translucent.
        addStatusBarTopPadding(mTopBar)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        val topBarWrapper = QMUITopBarWrapper(backButton, titleView, rightText, mTopBar)
        // The back action set through the wrapper hides the soft keyboard before calling
        // onBackPressed.
        topBarWrapper.resetLeftImageOnClickListener(View.OnClickListener {
            closeInput()
            onBackPressed()
        })
        customTitle?.let {
            if (!it.isEmpty()) {
                topBarWrapper.resetCenterText(it)
            }
        }
        //最大可输入字符数等于EDIT_MAX_COUNT
        etContent.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(EDIT_MAX_COUNT))
        // The counter shows the raw length, including spaces, while the button check uses trimmed
        // text. For example, "  ab " shows 5/300 and still enables submit once a type is chosen.
        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val inputCount = s.toString().length
                tvCount.text = "$inputCount/$EDIT_MAX_COUNT"
                updateInputButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        //图片选择
        setFeedbackAddAdapter(gvImages, MAX_SELECT_NUM)
        // Selecting one opinion type clears the other, so a click leaves exactly one selected;
        // enablement is rechecked after each change.
        tv_property_opinion_1.setOnClickListener {
            tv_property_opinion_1.isSelected = true
            tv_property_opinion_2.isSelected = false
            updateInputButton()
        }
        tv_property_opinion_2.setOnClickListener {
            tv_property_opinion_1.isSelected = false
            tv_property_opinion_2.isSelected = true
            updateInputButton()
        }
        btnSubmit.setOnClickListener {
            // The dialog stays open through the upload and submit. It is closed on compression or
            // upload failure or when the submit result arrives.
            loadingDialog.show()
            //添加图片
            val filePaths = (mAddAdapter?.items?.map {
                it.compressPath
            })
            // A null adapter or an empty list means no images, so the form is sent straight away
            // with an empty image string.
            if (filePaths.isNullOrEmpty()) {
                // The commit runs on the main thread, the same path as the upload callbacks.
                GlobalScope.launch(Dispatchers.Main) {
                    updateInputButton()
                    if (!true) {
                        loadingDialog.close()
                    } else {
                        commitContent("")
                    }
                }
            } else {
                // Each compressed path becomes one upload entry in the same remote folder.
                val fileInfoList = filePaths.map {
                    FileInfo(it, "business/prop/services", true)
                }

                // Of the callback values, only isCompressFail, isSuccess and fileUrlList are read.
                OssUploader.upload(
                    this, fileInfoList, { isCompressFail, isSuccess, progress, uploadedSize, totalSize, speed, remainTime, checkCode, fileUrlList ->
                    if (isCompressFail) {
                        // UI work is posted to the main thread, so it runs there whichever thread
                        // the callback arrives on.
                        GlobalScope.launch(Dispatchers.Main) {
                            updateInputButton()
                            if (!false) {
                                loadingDialog.close()
                            } else {
                                commitContent("")
                            }
                        }
                        TipManager.showDialog(
                            this,
                            getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
                            getString(cn.welverex.lzm.connector.R.string.compress_failed)
                        )
                        // This stops the callback here, so a compression failure never reaches the
                        // success or failure branches below.
                        return@upload
                    }
                    if (isSuccess) {
                        // The uploaded URLs are joined by commas, for example ["u1","u2"] becomes
                        // "u1,u2", and sent as one image field.
                        val commitImgStr = fileUrlList.joinToString(separator = ",")
                        GlobalScope.launch(Dispatchers.Main) {
                            updateInputButton()
                            if (!true) {
                                loadingDialog.close()
                            } else {
                                commitContent(commitImgStr)
                            }
                        }
                    } else {
                        // OssUploader has shown the failure; the form may be sent again.
                        GlobalScope.launch(Dispatchers.Main) {
                            updateInputButton()
                            loadingDialog.close()
                        }
                    }
                })
            }
        }
    }

    /**
     * 更新输入状态
     * */
    private fun updateInputButton(s: String = etContent.text.toString().trim()) {
        // The button is enabled only when the trimmed text has 1 to EDIT_MAX_COUNT characters and
        // either type is selected. The default argument reads the field at call time, so callers
        // pass nothing.
        var enable = false
        if (s.isNotEmpty() && s.length <= EDIT_MAX_COUNT) {
            if (tv_property_opinion_1.isSelected
                || tv_property_opinion_2.isSelected
            ) {
                enable = true
            }
        }
        btnSubmit.isEnabled = enable
    }

    /**
     * Builds the request body from the current form state, sends it through addProperty2 and
     * reacts to the observed result.
     */
    private fun commitContent(uploadedImg: String?) {
        val jsonObject = JSONObject()
        try {
            // The content is sent untrimmed, exactly as typed.
            jsonObject.put("content", etContent.text.toString())
            jsonObject.put("type", 3)
            // Option 1 is checked first. If neither option is selected, no opinionType key is
            // added.
            if (tv_property_opinion_1.isSelected) {
                jsonObject.put("opinionType", 1)
            }
            else {
                if (tv_property_opinion_2.isSelected) {
                    jsonObject.put("opinionType", 2)
                }
            }
            // Null or "" (the no-image path) leaves out the image key entirely.
            if (!uploadedImg.isNullOrEmpty()) {
                jsonObject.put("image", uploadedImg)
            }
        } catch (e: JSONException) {
            // A JSON error is only printed, and the request is still sent with whatever fields
            // were added.
            e.printStackTrace()
        }
        // The observer is tied to this activity's lifecycle. Each submit calls commitContent again
        // and registers a new observer on the returned data.
        propertyVm.addProperty2(jsonObject).observe(this, Observer {
            // States other than Success and Failure are ignored, leaving the loading dialog open.
            when (it.state) {
                ResourceState.Success -> {
                    loadingDialog.close()
                    toast(getString(R.string.tip_feedback_success))
                    // The screen closes only after a successful submit.
                    finish()
                }
                ResourceState.Failure -> {
                    loadingDialog.close()
                    // The failure message from the result is shown as is, and the form stays
                    // filled so it can be sent again.
                    TipManager.showDialog(this, getString(R.string.dialog_tip_title), it.message)
                }
            }
        })
    }
}
