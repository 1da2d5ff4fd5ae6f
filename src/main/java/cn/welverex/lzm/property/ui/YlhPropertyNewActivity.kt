/*
 * Collects a property service feedback form (description, address, contact name, phone, a service
 * category picked from a dialog and up to three photos) and submits it. Every text edit and
 * category pick calls updateInputButton, which caches the trimmed field values and enables the
 * submit button only when all required values are present. On submit, the name and phone lengths
 * are checked and a loading dialog is shown. Any photos are then uploaded through OssUploader and
 * the returned results are joined with commas. commitContent builds the JSON request, sends it
 * through PropertyVm.addProperty2 and observes the result to close the screen or show the error.
 */
package cn.welverex.lzm.property.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.closeInput
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.connector.photo.FeedBackUploadBitmapActivity
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.KeyValueEntity
import cn.welverex.lzm.property.ui.dialog.SelectServiceTypeDialog
import cn.welverex.lzm.property.ui.vm.PropertyVm
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * ARouter registers the activity under this path, so other modules open it by the string rather
 * than by the class.
 */
@Route(path = "/property/YlhPropertyNewActivity")
class YlhPropertyNewActivity : FeedBackUploadBitmapActivity() {

    /**
     * Holds the category picked in the dialog and stays null until the first pick; only its key is
     * read later.
     */
    private var mSelectKeyValueEntity: KeyValueEntity? = null

    /**
     * The view model is scoped to this activity and is created lazily, on the first commitContent
     * call.
     */
    private val propertyVm by lazy {
        ViewModelProviders.of(this)[PropertyVm::class.java]
    }

    private val customTitle by lazy {
        intent.getStringExtra("custom_title")
    }

    /**
     * Shown once submission starts; each result branch below has to close it, or it stays on
     * screen.
     */
    private val loadingDialog by lazy {
        LoadingDialog(this, "正在上传")
    }

    /**
     * These values are refreshed by updateInputButton; busiName stays empty until a category is
     * picked, which keeps submit disabled.
     */
    private var address: String = ""
    private var detailTxt: String = ""
    private var user: String = ""
    private var userPhone: String = ""
    private var busiName: String? = ""


    companion object {

        /**
         *  图片最大选择数目
         */
        private const val MAX_SELECT_NUM = 3

        /**
         *  描述最大字数
         */
        private const val EDIT_MAX_COUNT = 300
    }

    /**
     * Builds the top bar by hand (title, back button, hidden right text) and then wires the form
     * fields through initViews.
     */
    override fun setup() {
        setContentView(R.layout.activity_ylh_property_new)
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)

        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_service_opinion)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width and ellipsizes it to one line, so long titles
        // cannot push into the side views.
        titleView.maxWidth = getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        // A 40dp square with 10dp padding on every side leaves a 20dp area for the FIT_XY icon.
        val backParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        // This plain finish is replaced at the wrapper step below.
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // Hidden right text slot, kept so the wrapper has all three views
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // A failed colour lookup or translucent call is only logged, so setup continues and light
        // status bar mode is still applied.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        // Replaces the back click so the soft keyboard is closed before onBackPressed runs.
        QMUITopBarWrapper(backButton, titleView, rightText, titleBar)
            .resetLeftImageOnClickListener(View.OnClickListener {
                closeInput()
                onBackPressed()
            })
        // Runs after setContentView, because initViews looks up views in the inflated layout.
        initViews()
    }

    private fun initViews() {
        // All four fields use the same kind of watcher, so the button state is recomputed after
        // every edit in any of them.
        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateInputButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<EditText>(R.id.et_address).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateInputButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<EditText>(R.id.et_user).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateInputButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<EditText>(R.id.ed_user_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateInputButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // The parent's adapter for this grid becomes mAddAdapter, whose items are read on submit.
        this.setFeedbackAddAdapter(findViewById<GridView>(R.id.gvImages), MAX_SELECT_NUM)

        findViewById<RelativeLayout>(R.id.rl_service).setOnClickListener {


            // The tag comes from the class name, so a later tap finds the dialog added by an
            // earlier one.
            val TAG = SelectServiceTypeDialog::class.java.simpleName

            // Any earlier instance is removed synchronously with commitNow before a new one is
            // shown, so two dialogs never share the tag; the state-loss variant lets this run even
            // after state is saved.
            val prev = supportFragmentManager.findFragmentByTag(TAG) as? SelectServiceTypeDialog
            if (null != prev) {
                val removeFt = supportFragmentManager.beginTransaction()
                removeFt.remove(prev)
                removeFt.commitNowAllowingStateLoss()
            }
            val dialog = SelectServiceTypeDialog()
            // The pick shows its key in select_tv in colour c4 and stores that key in busiName,
            // which is the value sent to the server.
            dialog.mOnSelectKeyValueListener = {
                mSelectKeyValueEntity = it
                busiName = mSelectKeyValueEntity!!.key
                findViewById<TextView>(R.id.select_tv).text = mSelectKeyValueEntity!!.key
                findViewById<TextView>(R.id.select_tv)
                    .setTextColor(resources.getColor(R.color.c4))
                updateInputButton()
            }
            // The list is rebuilt on every tap from seven fixed key/value pairs and passed to the
            // dialog with its title.
            val mKeyValueEntities: MutableList<KeyValueEntity> = ArrayList()
            mKeyValueEntities.clear()
            val keyValueEntity1 = KeyValueEntity()
            val keyValueEntity2 = KeyValueEntity()
            val keyValueEntity3 = KeyValueEntity()
            val keyValueEntity4 = KeyValueEntity()
            val keyValueEntity5 = KeyValueEntity()
            val keyValueEntity6 = KeyValueEntity()
            val keyValueEntity7 = KeyValueEntity()

            keyValueEntity1.key = "公共设施"
            keyValueEntity1.value = "REF_TSLX_GGSS"
            keyValueEntity2.key = "噪音扰民"
            keyValueEntity2.value = "REF_TSLX_ZYRM"
            keyValueEntity3.key = "停车秩序"
            keyValueEntity3.value = "REF_TSLX_CLGL"
            keyValueEntity4.key = "服务态度"
            keyValueEntity4.value = "REF_TSLX_GGSS"
            keyValueEntity5.key = "安全服务"
            keyValueEntity5.value = "TSJY_AQFW"
            keyValueEntity6.key = "环境服务"
            keyValueEntity6.value = "TSJY_HJFW"
            keyValueEntity7.key = "其他"
            keyValueEntity7.value = "TSJY_SSSB"
            mKeyValueEntities.add(keyValueEntity1)
            mKeyValueEntities.add(keyValueEntity2)
            mKeyValueEntities.add(keyValueEntity3)
            mKeyValueEntities.add(keyValueEntity4)
            mKeyValueEntities.add(keyValueEntity5)
            mKeyValueEntities.add(keyValueEntity6)
            mKeyValueEntities.add(keyValueEntity7)
            dialog.show(supportFragmentManager, TAG, "服务分类", mKeyValueEntities)

        }

        findViewById<TextView>(R.id.btnSubmit).setOnClickListener {

            val etUser = findViewById<EditText>(R.id.et_user)

            // Only a lower bound is checked: a trimmed name under 2 characters is rejected, and
            // the upper length in the message is not enforced here.
            if (etUser.text.toString().trim().length < 2) {
                toast("请输入2~20汉字、字母、符号")
            } else {
                val etPhone = findViewById<EditText>(R.id.ed_user_phone)
                // Only the length is checked: a trimmed 10-character number is rejected, and any
                // 11 or more characters pass.
                if (etPhone.text.toString().trim().length < 11) {
                    toast("请输入正确的联系电话")
                } else {

                    // Shown before branching, so each outcome below either closes it or hands over
                    // to commitContent, which closes it on a result.
                    loadingDialog.show()
                    // A null adapter gives a null list, and isNullOrEmpty treats that the same as
                    // having no photos.
                    val fileList = mAddAdapter?.items?.map { it.compressPath }

                    if (fileList.isNullOrEmpty()) {
                        // Without photos, the form is submitted with an empty string, and
                        // commitContent then leaves out the image field.
                        GlobalScope.launch(Dispatchers.Main) {
                            updateInputButton()
                            commitContent("")
                        }
                    } else {

                        // Each compressed path is wrapped with the same upload folder and flag.
                        val files = fileList.map {
                            FileInfo(it, "business/prop/services", true)
                        }

                        OssUploader.upload(
                            this,
                            files
                        ) { compressFailed, uploadFinished, _, _, _, _, _, _, resList ->
                            if (compressFailed) {
                                GlobalScope.launch(Dispatchers.Main) {
                                    updateInputButton()
                                    loadingDialog.close()
                                }

                                // Compression failure ends the submit attempt: the loading dialog
                                // is closed and a tip dialog explains why, with nothing sent.
                                TipManager.showDialog(
                                    this,
                                    getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
                                    getString(cn.welverex.lzm.connector.R.string.compress_failed)
                                )

                            } else {
                                // On a finished upload, the results are joined with commas and no
                                // trailing comma, e.g. ["a","b","c"] gives "a,b,c" and a single
                                // result gives "a".
                                if (uploadFinished) {
                                    val resSB = StringBuilder()
                                    resList.forEachIndexed { index, s ->
                                        resSB.append(s)
                                        if (index != resList.size - 1) {
                                            resSB.append(",")
                                        }
                                    }
                                    val res = resSB.toString()
                                    GlobalScope.launch(Dispatchers.Main) {
                                        updateInputButton()
                                        commitContent(res)
                                    }
                                } else {
                                    // When the upload does not finish, the loading dialog closes
                                    // and nothing is submitted or shown.
                                    GlobalScope.launch(Dispatchers.Main) {
                                        updateInputButton()
                                        loadingDialog.close()
                                    }
                                }

                            }
                        }

                    }

                }

            }

        }
    }

    /**
     * Reads the four fields and trims them into the cached fields, then enables submit only if
     * every check below holds. For example, with all text filled but no category chosen, busiName
     * is empty and the button stays disabled.
     */
    internal fun updateInputButton() {
        val etAddress = findViewById<EditText>(R.id.et_address)
        address = etAddress.text.toString().trim()
        val etContent = findViewById<EditText>(R.id.etContent)
        detailTxt = etContent.text.toString().trim()
        val etUser = findViewById<EditText>(R.id.et_user)
        user = etUser.text.toString().trim()
        val etUserPhone = findViewById<EditText>(R.id.ed_user_phone)
        userPhone = etUserPhone.text.toString().trim()

        // busiName starts as an empty string and is only replaced by a picked key, so it is
        // non-null here.
        findViewById<TextView>(R.id.btnSubmit).isEnabled =
            busiName!!.isNotEmpty()
                    && detailTxt.isNotEmpty()
                    && detailTxt.length <= EDIT_MAX_COUNT
                    && address.isNotEmpty()
                    && user.isNotEmpty()
                    && userPhone.isNotEmpty()
    }

    /**
     * Sends the raw field text, not the trimmed copies, which are only used for enabling the
     * button. The type and opinionType values are fixed for every request from this screen.
     */
    private fun commitContent(uploadedImg: String) {
        val content: JSONObject = JSONObject()
        try {
            val etContent = findViewById<EditText>(R.id.etContent)
            content.put("content", etContent.text.toString()) //意见内容
            content.put("type", 3)
            content.put("opinionType", 2)
            val etPhone = findViewById<EditText>(R.id.ed_user_phone)
            content.put("userAccount", etPhone.text.toString()) //联系电话

            val etUser = findViewById<EditText>(R.id.et_user)
            content.put("feedbackName", etUser.text.toString())
            content.put("busiName", busiName)
            val et_address = findViewById<EditText>(R.id.et_address)
            content.put("position", et_address.text.toString())

            // Present only when photos were uploaded, as one comma-joined string.
            if (uploadedImg.isNotEmpty()) {
                content.put("image", uploadedImg)  // 照片逗号分隔
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The activity is the lifecycle owner. Success closes the loading dialog, shows a toast
        // and finishes. Failure closes it and shows the server message in a dialog. Any other
        // state changes nothing, so the loading dialog stays up.
        this@YlhPropertyNewActivity.propertyVm.addProperty2(content)
            .observe(this@YlhPropertyNewActivity) {
                when (it.state) {
                    ResourceState.Success -> {
                        loadingDialog.close()
                        toast(getString(R.string.tip_feedback_success))
                        finish()
                    }
                    ResourceState.Failure -> {
                        loadingDialog.close()
                        TipManager.showDialog(this, getString(R.string.dialog_tip_title), it.message)

                    }
                    else -> {
                    }
                }
            }
    }

}
