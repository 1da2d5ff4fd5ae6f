/*
 * Runs the user feedback screen. It builds the top bar in code, keeps a character counter on the
 * text field, and enables submit only when the trimmed text is not blank. Up to MAX_SELECT_NUM
 * images can be picked through the inherited add-image adapter. On submit, the picked images are
 * uploaded with OssUploader first, then the text and comma-joined URLs go to UserVm.feedback; with
 * no images the text is sent alone. setup must create the loading dialog, the adapter and userVm
 * before any submit click uses them.
 */
package cn.welverex.lzm.user.ui

import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.photo.FeedBackUploadBitmapActivity
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.UserVm
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import cn.welverex.lzm.common.R as CommonR
import cn.welverex.lzm.connector.R as ConnectorR
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 用户意见反馈
 */
@Route(path = "/user/FeedBackActivity")
class FeedBackActivity : FeedBackUploadBitmapActivity() {

    companion object {
        /**
         * Image cap handed to setFeedbackAddAdapter, which limits the grid to this many picks.
         */
        const val MAX_SELECT_NUM = 3
    }

    /**
     * Resolved lazily, on first use in setup's showFeedBackRecord check.
     */
    private val featureConfigService: FeatureConfigService by lazy { FeatureConfigService.Initializer.getFrom() }
    /**
     * Assigned in setup before the submit listener can fire; commitContent reads it.
     */
    private lateinit var userVm: UserVm

    /**
     * Shown on every submit click and closed on each failure path and on success; a state other
     * than Failure or Success leaves it open.
     */
    private var mLoadingDialog: LoadingDialog? = null

    override fun setup() {
        setContentView(R.layout.user_activity_feed_back)

        // Title bar: bold centered title, back button on the left, "submit record" text on the right
        val toolBar = findViewById<QMUITopBarLayout>(R.id.toolBar)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.feed_back)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, for example 540 px on a 1080 px screen, and
        // cuts longer titles with an ellipsis on one line.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, CommonR.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightText.text = getString(R.string.submit_record)
        rightText.visibility = View.VISIBLE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener {
            FeedBackRecordActivity.launch(this)
        }
        toolBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)

        // The colour lookup and translucent call sit in a try, so an exception there is only
        // printed and setup continues with the default bar.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c8))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c8))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        val topBarWrapper = QMUITopBarWrapper(backButton, titleView, rightText, toolBar)
        // The submit-record entry is added first and then hidden through the wrapper when the
        // feature service turns it off.
        if (!featureConfigService.showFeedBackRecord()) {
            topBarWrapper.setRightTextVisibility(View.GONE)
        }

        userVm = ViewModelProviders.of(this).get(UserVm::class.java)
        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // The counter uses the untrimmed length, so "ab " shows 3/100, but the button checks
            // the trimmed text, so "   " disables it. The 100 is only display text; the length is
            // not limited here.
            override fun afterTextChanged(s: Editable) {
                findViewById<TextView>(R.id.tvCount).text =
                        String.format("%d/100", findViewById<EditText>(R.id.etContent).text.toString().length)

                findViewById<TextView>(R.id.btnSubmit).isEnabled = !TextUtils.isEmpty(findViewById<EditText>(R.id.etContent).text.toString().trim())
            }

        })

        mLoadingDialog = LoadingDialog(this, resources.getString(R.string.uploading_property))
        setFeedbackAddAdapter(findViewById<GridView>(R.id.gvImages), MAX_SELECT_NUM)
        // Uses !!, so it relies on setFeedbackAddAdapter having set mAddAdapter on the line above.
        mAddAdapter!!.addImageBgRes = R.layout.user_item_feedback_add_image

        findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            mLoadingDialog?.show()
            // Takes each picked item's compressPath. A null adapter or empty list skips uploading.
            val images: List<String>? = this.mAddAdapter?.items?.map { it.compressPath }
            if (images == null || images.isEmpty()) {
                GlobalScope.launch(Dispatchers.Main) {
                    // An empty string tells commitContent there are no uploaded images.
                    commitContent("")
                }
            } else {
                OssUploader.upload(
                        context = this,
                        fileInfos = images.map { FileInfo(it, "business/info/feedback", true)},
                        onProgress = { compressFailed, uploadSuccess, _, _, _, _, _, _, urls: List<String> ->
                            if (compressFailed) {
                                // Closing is posted to the main dispatcher, while the tip dialog
                                // is shown directly from the callback.
                                GlobalScope.launch(Dispatchers.Main) {
                                    mLoadingDialog?.close()
                                }
                                TipManager.showDialog(
                                        this@FeedBackActivity,
                                        this@FeedBackActivity.getString(ConnectorR.string.dialog_tip_title),
                                        this@FeedBackActivity.getString(ConnectorR.string.compress_failed)
                                )
                            } else if (uploadSuccess) {

                                GlobalScope.launch(Dispatchers.Main) {
                                    // Sends the uploaded URLs as one comma-separated string, for
                                    // example "u1,u2" for two images.
                                    commitContent(urls.joinToString(","))
                                }
                            } else {
                                // OssUploader has shown the failure; the text and images stay.
                                GlobalScope.launch(Dispatchers.Main) {
                                    mLoadingDialog?.close()
                                }
                            }
                        }
                )
            }
        }
    }

    /**
     * Sends the current text with the image string and observes the returned LiveData with this
     * activity as owner. Failure only closes the dialog, so the text and images stay for a retry.
     * Success closes the dialog, shows a toast and finishes the screen. Any other state is
     * ignored.
     */
    private fun commitContent(uploadedImg: String) {
        userVm.feedback(findViewById<EditText>(R.id.etContent)
                .text.toString(), uploadedImg).observe(this, Observer { resource ->
            when (resource.state) {
                ResourceState.Failure -> {

                    mLoadingDialog?.close()


                }
                ResourceState.Success -> {
                    mLoadingDialog?.close()

                    toast(this@FeedBackActivity, getString(R.string.tip_feedback_success))

                    finish()

                }
                else -> {

                }
            }
        })
    }
}
