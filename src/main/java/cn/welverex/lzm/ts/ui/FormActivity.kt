/*
 * Shows a form template fetched by the key passed in the intent, lets the user fill it in a
 * FormFragment, and submits the answers through FormVm. The fragment's current result drives the
 * required-field check, the record button and the submit. Submitting is a loop: submitContent
 * uploads the pending images of one field with OssUploader and writes the returned URLs into that
 * field's value. uploadImg then calls submitContent again. Once no field is left waiting, all
 * fields are serialised to JSON and sent. isSubmitting and the shared progress bar mark a submit
 * in flight.
 */
package cn.welverex.lzm.ts.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.form.FormInputResult
import cn.welverex.lzm.connector.form.FormSubmitEntity
import cn.welverex.lzm.connector.form.FormTemplateDetailEntity
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.connector.form.FormVm
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.bean.FiledSubmitEntity
import cn.welverex.lzm.ts.ui.fragment.FormFragment
import com.google.gson.Gson
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Opened through this ARouter path. The caller passes the template key as an Int extra, which
 * setup reads with 0 as the default.
 */
@Route(path = "/ts/FormActivity")
class FormActivity : UploadBitmapActivity() {

    /**
     * Created lazily on first access and scoped to this activity. Both the template load and the
     * submit go through it.
     */
    private val formVm: FormVm by lazy {
        ViewModelProviders.of(this).get(FormVm::class.java)
    }

    /**
     * Set only by showForm. Until then the casts to FormInputResult yield null, so validation
     * passes, submit releases itself and the record button does nothing.
     */
    private var formFragment: FormFragment? = null

    /**
     * Both ids are copied from the loaded template in onFormTemplate and sent with every submit.
     * They stay 0 if the template never loads.
     */
    private var mTemplateId = 0

    private var mTemplateKey = 0

    /**
     * Guards against repeated taps. It is set when a submit starts and cleared by the no-form
     * branch of submitContent, by the upload failure paths and by onFormSubmit.
     */
    private var isSubmitting = false

    private lateinit var topBar: QMUITopBarWrapper

    /**
     * Shows the progress bar before requesting the template; onFormTemplate hides it on success or
     * failure.
     */
    override fun setup() {
        setContentView(R.layout.ts_activity_form)
        setTitleBar()
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            // Validation runs before the flag is set, so a rejected form leaves the button usable
            // at once.
            if (!isSubmitting && checkSubmitEnable()) {
                isSubmitting = true
                findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
                submitContent()
            }
        }
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
        loadFormTemplate(intent.getIntExtra("INTENT_KEY_FORM_TEMPLATE_KEY", 0))
    }

    /**
     * Builds the top bar by hand: a bold one-line title capped at half the screen width, a back
     * button that finishes the activity, and a right text that opens the records. The views are
     * kept in topBar so onFormTemplate can later replace the title.
     */
    private fun setTitleBar() {
        val toolBar = findViewById<QMUITopBarLayout>(R.id.toolBar)
        val centerView = TextView(this)
        centerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        centerView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        centerView.text = getString(R.string.form)
        centerView.visibility = View.VISIBLE
        centerView.maxWidth = getScreenWidth(this) / 2
        centerView.ellipsize = TextUtils.TruncateAt.END
        centerView.maxLines = 1
        toolBar.setCenterView(centerView)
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
        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightView.text = getString(R.string.submit_record)
        rightView.visibility = View.VISIBLE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        // Uses the templateKey from the fragment's current result, so nothing opens before the
        // form is shown.
        rightView.setOnClickListener {
            (formFragment as? FormInputResult)?.formResult()?.let {
                FormRecordAty.lunch(this, it.templateKey.toString())
            }
        }
        toolBar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // Failures while colouring the bar or the status bar are only printed, so setup continues
        // with the default look.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topBar = QMUITopBarWrapper(backButton, centerView, rightView, toolBar)
        topBar.resetRightTextColorState(this, R.color.ts_color_tv_blue_gray_enable)
    }

    /**
     * Stops at the first required field that is empty, showing a toast and returning false. Fields
     * with element code 101 are never checked. Example: a required code-111 field with two picked
     * images passes, while a required field with a null or empty value fails.
     */
    private fun checkSubmitEnable(): Boolean {
        var enable = true
        (formFragment as? FormInputResult)?.formResult()?.let { resultEntity ->
            val size = resultEntity.fields?.size ?: 0
            for (i in 0 until size) {
                val field = resultEntity.fields?.get(i)
                if (field?.fieldElementCode != 101
                    && field?.isRequired == 1) {
                    // Code-111 fields are judged by their picked image list rather than by value.
                    // Their value is only filled once submitContent has uploaded the images.
                    if (field.fieldElementCode == 111) {
                        if (field.imgList.isNullOrEmpty()) {
                            toast("请填写必填内容")
                            return false
                        }
                    } else {
                        if (field.value.isNullOrEmpty()) {
                            toast("请填写必填内容")
                            return false
                        }
                    }
                }
            }
        }
        return enable
    }

    /**
     * Re-entered after each upload. Each pass finds the first code-111 field that has images but
     * no value, uploads it and returns. When none remain, the answers are sent. Example: two such
     * fields take three passes, and only the last one submits.
     */
    fun submitContent() {
        (formFragment as? FormInputResult)?.formResult()?.let { resultEntity ->
            val fields = resultEntity.fields
            val size = fields?.size ?: 0
            //先看是否含有图片，而且图片没有上传的话，就先上传
            for (i in 0 until size) {
                if (fields?.get(i)?.fieldElementCode == 111
                    && !fields[i].imgList.isNullOrEmpty()&&fields[i].value.isNullOrEmpty()) {
                    uploadImg(i,fields)
                    return
                }
            }
            //开始提交流程
            val list = mutableListOf<FiledSubmitEntity>()
            // A null value is sent as an empty string, and the fourth argument is always 0.
            fields?.forEach {
                it.apply {
                    list.add(FiledSubmitEntity(
                        fieldElementCode,
                        fieldElementId,
                        fieldName,
                        0,
                        if (value.isNullOrEmpty()) "" else value!!
                    ))
                }
            }
            // The whole field list travels as one JSON string, next to the ids taken from the
            // loaded template.
            loadFormSubmit(FormSubmitEntity(
                    mTemplateId,
                    mTemplateKey,
                    Gson().toJson(list)
                ))
        } ?: run {
            // No form yet (template not loaded): nothing is sent, so the submit is released.
            findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
            isSubmitting = false
        }
    }

    /**
     * Uploads the compressed images of one field and stores the comma-joined URLs in its value. It
     * then calls submitContent again on the main dispatcher, so the next field or the final submit
     * follows.
     */
    private fun uploadImg(
        position: Int,
        mData: List<FormTemplateEntity>
    ) {
        // A position past the end of the list is ignored.
        if(position>=mData.size){
            return
        }
        val photoList = mData[position].imgList?.map { it.compressPath }
        if (photoList.isNullOrEmpty()) {
            GlobalScope.launch(Dispatchers.Main) {
                mData[position].value = ""
                submitContent()
            }
        } else {
            // Every file goes to the same storage folder. Of the callback's arguments, only the
            // compression flag, the success flag and the final URL list are used.
            val fileList = photoList.map { FileInfo(it, "business/prop/services", true) }
            OssUploader.upload(this, fileList) { compressFailed, success, _, _, _, _, _, _, resUrls ->
                if (compressFailed) {
                    GlobalScope.launch(Dispatchers.Main) {
                        findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                        isSubmitting = false
                    }
                    TipManager.showDialog(this,
                            getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
                            getString(cn.welverex.lzm.connector.R.string.compress_failed))
                    return@upload
                }
                if (success) {
                    // Example: two uploaded images give "urlA,urlB". This string becomes the
                    // field's value, so the next pass skips the field.
                    val uploadedImg = resUrls.joinToString(",")
                    GlobalScope.launch(Dispatchers.Main) {
                        mData[position].value = uploadedImg
                        submitContent()
                    }
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                        isSubmitting = false
                    }
                }
            }
        }
    }

    /**
     * Each submit observes a new LiveData from FormVm. Intermediate states are ignored; only
     * Success or Failure ends the submit.
     */
    private fun loadFormSubmit(entity: FormSubmitEntity) {
        formVm.loadFormSubmit(entity).observe(this, Observer {
            when (it.state) {
                ResourceState.Success ->
                    onFormSubmit(true, "")
                ResourceState.Failure ->
                    onFormSubmit(false, it.message)
                else -> { }
            }
        })
    }

    /**
     * Always hides progress and releases the guard. On failure the message is not shown and the
     * activity stays open, so the user can tap submit again.
     */
    private fun onFormSubmit(isSuccess: Boolean, msg: String?) {
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
        isSubmitting = false
        if (isSuccess) {
            toast("提交成功")
            finish()
        }
    }

    /**
     * Observes the template request for this activity's lifetime, ignoring states other than
     * Success and Failure.
     */
    private fun loadFormTemplate(templateKey: Int) {
        formVm.loadFormTemplate(templateKey).observe(this, Observer {
            when (it.state) {
                ResourceState.Success ->
                    onFormTemplate(true, it.data, "")
                ResourceState.Failure ->
                    onFormTemplate(false, null, it.message)
                else -> { }
            }
        })
    }

    /**
     * On failure or a null entity the progress is hidden but no form appears. A later submit then
     * takes the no-form branch.
     */
    private fun onFormTemplate(isSuccess: Boolean, entity: FormTemplateDetailEntity?, msg: String?) {
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
        if (isSuccess && entity != null) {
            topBar.centerTextView.text = entity.templateName
            mTemplateId = entity.templateId
            mTemplateKey = entity.templateKey
            showForm(entity)
        }
    }

    /**
     * Reuses a FormFragment already in the container instead of adding a second one. In that case
     * the newly loaded entity is not passed to it.
     */
    private fun showForm(entity: FormTemplateDetailEntity) {
        val fragment = supportFragmentManager.findFragmentById(R.id.flContent)
        if (fragment is FormFragment) {
            formFragment = fragment
            return
        }
        supportFragmentManager.beginTransaction().run {
            if (formFragment == null) {
                formFragment = FormFragment.lunch(entity)
            }
            replace(R.id.flContent, formFragment!!)
            // Allowing state loss avoids an exception when the template arrives after the activity
            // state was saved, at the cost of possibly losing this commit.
            commitAllowingStateLoss()
        }
    }
}
