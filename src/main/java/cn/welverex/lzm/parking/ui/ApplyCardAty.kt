/*
 * Shows the screen for applying for a parking card. It builds its own top bar, loads a form
 * template by key, and embeds a routed form fragment beneath fixed fields for plate number, owner
 * name and owner phone. formFragment is null until the template loads; after that, back handling,
 * touch handling and submit all read it. submit checks the fixed fields first, then lets the
 * fragment upload and validate. It then sends everything through invoicingMv.applyCardOnline and,
 * on success, opens the application details screen and closes this one.
 */
package cn.welverex.lzm.parking.ui

import android.content.Context
import android.graphics.Typeface
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.form.FormInputResult
import cn.welverex.lzm.connector.form.FormTemplateDetailEntity
import cn.welverex.lzm.connector.form.FormVm
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.dialog.SelectProvinceDialog
import cn.welverex.lzm.parking.ui.vm.InvoicingMv
import cn.welverex.lzm.parking.view.PlateNumberView

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * The route path is the same string that lunch navigates to, so both must change together.
 */
@Route(path = "/parking/ApplyCardAty")
class ApplyCardAty : MultipleStatusBaseAty() {
    companion object {
        /**表单模板key*/
        private const val TEMPLATE_KEY = 104303
        /**手机号长度*/
        private const val PHONE_LENGTH = 11

        /**
         * Opens this screen through the router rather than an explicit Intent.
         */
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/parking/ApplyCardAty")
        }
    }

    /**
     * Both view models are fetched lazily from the activity's provider, so the first access must
     * happen after the activity is created.
     */
    private val formVm: FormVm by lazy { ViewModelProviders.of(this).get(FormVm::class.java) }
    internal val invoicingMv: InvoicingMv by lazy { ViewModelProviders.of(this).get(InvoicingMv::class.java) }

    /**
     * Set only in showForm when the routed fragment is a BaseFragment. onBack, dispatchTouchEvent
     * and submit cast it to FormInputResult and treat null as "no form".
     */
    private var formFragment: BaseFragment? = null

    override fun getLayoutRes(): Int {
        return R.layout.parking_activity_apply_card
    }

    override fun loadData() {
        // Any state other than Success or Failure, or a null resource, is ignored. The error or
        // content view changes only once loading ends.
        formVm.loadFormTemplate(TEMPLATE_KEY).observe(this, Observer<Resource<FormTemplateDetailEntity>> {
            when (it?.state) {
                ResourceState.Success -> {
                    onFormTemplate(true, it.data, "")
                }
                ResourceState.Failure -> {
                    onFormTemplate(false, null, it.message)
                }
            }
        })
    }

    /**
     * Builds the top bar by hand from a title, a back button and a right-side "submit record"
     * text, then wires the fixed form fields.
     */
    override fun initView() {
        // region QMUITopBar
        val qmuiTopBar = findViewById<QMUITopBarLayout>(R.id.titleBar)

        val title = getString(R.string.apply_for_open_card)
        val titleTextColor = R.color.c4
        val backgroundColor = R.color.color_f6f6f6
        val backRes = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val rightText = getString(R.string.submit_record)
        val rightTextColor = R.color.c4

        var imgBack: QMUIAlphaImageButton? = null
        var tvTitle: TextView? = null
        var tvRight: QMUIAlphaTextView? = null

        var params: RelativeLayout.LayoutParams
        val ctx: Context = this
        //标题
        tvTitle = TextView(ctx)
        tvTitle.textSize = 18f
        tvTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        tvTitle.text = title
        tvTitle.visibility = View.VISIBLE
        // Capping the title at half the screen width, on one ellipsized line, stops a long title
        // from running under the side views.
        tvTitle.maxWidth = ctx.getScreenWidth() / 2
        tvTitle.ellipsize = TextUtils.TruncateAt.END
        tvTitle.maxLines = 1
        tvTitle.setTextColor(ContextCompat.getColor(ctx, titleTextColor))
        qmuiTopBar.setCenterView(tvTitle)
        //返回
        imgBack = QMUIAlphaImageButton(ctx)
        imgBack.layoutParams = RelativeLayout.LayoutParams(dp2px(ctx, 40), dp2px(ctx, 40)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        imgBack.scaleType = ImageView.ScaleType.FIT_XY
        imgBack.setImageResource(backRes)
        imgBack.setOnClickListener { finish() }
        val p = dp2px(ctx, 10)
        imgBack.setPadding(p, p, p, p)
        // The back button is registered under the common left_back_icon id that the top bar uses
        // for its left view.
        qmuiTopBar.addLeftView(imgBack, cn.welverex.lzm.common.R.id.left_back_icon)


        //右侧按钮
        tvRight = QMUIAlphaTextView(ctx)
        tvRight.setTextColor(ContextCompat.getColor(ctx, rightTextColor))
        tvRight.text = rightText
        tvRight.visibility = View.VISIBLE
        tvRight.setPadding(QMUIDisplayHelper.dp2px(ctx, 20), 0, QMUIDisplayHelper.dp2px(ctx, 15), 0)
        // The text is as wide as its label and fills the bar's height.
        params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        tvRight.gravity = Gravity.CENTER_VERTICAL
        tvRight.setOnClickListener {
            // Opens the list of earlier applications; this screen stays on the back stack.
            ARouterUtil.navigation(this, "/parking/ParkingCardApplyRecordActivity")
        }
        qmuiTopBar.addRightView(tvRight, cn.welverex.lzm.common.R.id.top_bar_right_text, params)
        //背景色
        try {
            qmuiTopBar.setBackgroundColor(ContextCompat.getColor(this, backgroundColor))
            QMUIStatusBarHelper.translucent(this, (ContextCompat.getColor(this, backgroundColor)))// 沉浸式状态栏
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Once the status bar is translucent, the bar would sit under it. This top padding pushes
        // the bar's content below the status bar.
        qmuiTopBar.addStatusBarTopPadding() // top bar 加上 padding top，撑开状态栏
        QMUIStatusBarHelper.translucent(this)
        // Light mode gives dark status bar icons, to suit the light background color.
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        // Sends left-image clicks through onBackPressed, so the discard confirmation in onBack
        // also applies to the toolbar button.
        QMUITopBarWrapper(imgBack, tvTitle, tvRight, qmuiTopBar).leftImageView.onClick {
            onBackPressed()
        }
        //endregion


        findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()

        // 手机号11位
        findViewById<EditText>(R.id.etOwnerPhone).filters = arrayOf(InputFilter.LengthFilter(PHONE_LENGTH))
        // 省份弹窗
        findViewById<PlateNumberView>(R.id.viewPlateNumber).setSelectProvinceDialog(findViewById<SelectProvinceDialog>(R.id.dialogSelectProvince))
        // 申请
        findViewById<QMUIAlphaTextView>(R.id.tvApply).setOnClickListener {
            submit()
        }

    }


    /**
     * onBack is consulted only while the content view is shown. On the error or loading view, back
     * leaves at once.
     */
    override fun onBackPressed() {
        if (getRootView().contentViewShowed) {
            if (!onBack()) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * On failure, the root view's error state is shown and no form is built. On success, the
     * content view is shown before the fragment is added.
     */
    private fun onFormTemplate(isSuccess: Boolean, entity: FormTemplateDetailEntity?, msg: String?) {
        if (!isSuccess) {
            getRootView().showError(true)
            return
        }
        getRootView().showContent()
        showForm(entity)
    }

    /**
     * Any fragment tagged "FormFragment" is removed and committed first, so a reload does not
     * stack two forms. A null entity leaves the container empty.
     */
    private fun showForm(entity: FormTemplateDetailEntity?) {
        val oldFragment = supportFragmentManager.findFragmentByTag("FormFragment")
        val transaction = supportFragmentManager.beginTransaction()
        if (oldFragment != null) {
            transaction.remove(oldFragment)
            transaction.commitNowAllowingStateLoss()
        }
        if (entity == null) return

        ARouterUtil.getARouter()
                .build("/ts/FormFragment")
                .withSerializable("form_entity", entity)
                .withBoolean("form_over_scroll_mode", false)
                .withInt("form_background_color", R.color.translucent)
                .withBoolean("form_check_input_toast_with_title", true)
                .navigation(this)?.let {
                    // Only a BaseFragment is kept and added to flFrom under the same tag that the
                    // removal above searches for.
                    if (it is BaseFragment) {
                        formFragment = it
                        transaction.add(R.id.flFrom, formFragment as Fragment, "FormFragment")
                        transaction.commitAllowingStateLoss()
                    }
                }
    }

    /**
     * Returns true when the back press was consumed. First the province dialog gets a chance to
     * close itself. Then, if the plate is incomplete, name and phone are empty, and the form
     * reports no input, it returns false and the caller exits. For example, typing only an owner
     * name makes the confirmation dialog appear.
     */
    private fun onBack(): Boolean {
        if (findViewById<SelectProvinceDialog>(R.id.dialogSelectProvince).onBackPress()) return true
        val result = formFragment as? FormInputResult
        if (!findViewById<PlateNumberView>(R.id.viewPlateNumber).checkInput() &&
                findViewById<EditText>(R.id.etOwnerName).text.isEmpty() &&
                findViewById<EditText>(R.id.etOwnerPhone).text.isEmpty() &&
                (result == null || result.isInputEmpty)
        ) {
            return false
        }
        TipManager.showDialog(
                this@ApplyCardAty,
                null,
                "已输入内容将会丢弃，是否退出编辑？",
                "好的",
                { dialog, which ->
                    dialog?.dismiss()
                    // Calls the activity's super directly, skipping this class's onBackPressed, so
                    // confirming does not run the discard check again.
                    super.onBackPressed()
                },
                "取消",
                { dialog, which -> dialog?.dismiss() }
        )
        return true
    }

    /**
     * On every touch-down, the form may drop focus from its edit text based on where the touch
     * landed. The event is always passed on afterwards.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            (formFragment as? FormInputResult)?.clearEditTextFocus(ev, currentFocus)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and stops. The order is:
     * plate complete, name present, phone present, phone length, form present. For example, a
     * 7-digit phone passes the empty check but fails the length check.
     */
    private fun submit() {
        if (!findViewById<PlateNumberView>(R.id.viewPlateNumber).checkInput()) {
            toast("车牌号未填写完整")
            return
        }
        val ownerName = findViewById<EditText>(R.id.etOwnerName).text.toString()
        if (ownerName.isEmpty()) {
            toast("车主姓名未填写完整")
            return
        }
        val ownerPhone = findViewById<EditText>(R.id.etOwnerPhone).text.toString()
        if (ownerPhone.isEmpty()) {
            toast("车主手机号未填写完整")
            return
        }
        if (ownerPhone.length < PHONE_LENGTH) {
            toast("手机号不合法，请重新填写")
            return
        }
        val result = formFragment as? FormInputResult
        if (result == null) {
            toast("数据出错，请退出重试")
            return
        }
        val tvApply = findViewById<QMUIAlphaTextView>(R.id.tvApply)
        // Disabling the button and showing progress block repeated submits. Every later exit path
        // re-enables the button and hides the progress bar.
        tvApply.isEnabled = false
        val progressBar = findViewById<ContentLoadingProgressBar>(R.id.progressBar)
        progressBar.show()
        // The form uploads its content and then reports back. A null or empty errorMsg means it
        // passed; anything else is shown as a toast.
        result.checkAfterUpload { errorMsg ->
            if (errorMsg.isNullOrEmpty()) {
                val formResult = result.formResult()
                // A missing form result after a clean check is treated as a data error. The UI is
                // restored so the user can try again.
                if (formResult == null) {
                    findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                    findViewById<QMUIAlphaTextView>(R.id.tvApply).isEnabled = true
                    toast("数据出错，请退出重试")
                    return@checkAfterUpload
                }
                val plateNumber = findViewById<PlateNumberView>(R.id.viewPlateNumber).getPlateNumber()
                // The plate is read only now, after the upload, and sent with the name, phone and
                // form result. The LiveData is observed with this activity as owner.
                invoicingMv.applyCardOnline(plateNumber, ownerName, ownerPhone, formResult)
                        .observe(this@ApplyCardAty, Observer<Resource<Map<String, Int>>> {
                            when (it?.state) {
                                ResourceState.Success -> {
                                    findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                                    findViewById<QMUIAlphaTextView>(R.id.tvApply).isEnabled = true
                                    toast("提交成功")
                                    // If the response lacks applicationId, -1 is passed to the
                                    // details screen.
                                    val applicationId = it.data?.get("applicationId") ?: -1
                                    ParkingCardApplyDetailsActivity.lunch(this@ApplyCardAty, applicationId)
                                    // Finishing means back from the details screen does not return
                                    // to the filled-in form.
                                    finish()
                                }
                                ResourceState.Failure -> {
                                    findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                                    findViewById<QMUIAlphaTextView>(R.id.tvApply).isEnabled = true
                                    toast(it.message)
                                }
                            }
                        })
            } else {
                findViewById<QMUIAlphaTextView>(R.id.tvApply).isEnabled = true
                findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                toast(errorMsg)
            }
        }
    }

}
