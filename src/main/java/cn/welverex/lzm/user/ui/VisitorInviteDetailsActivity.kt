/*
 * Shows the details of one visitor invitation, chosen by an integer id passed as an ARouter extra.
 * setup builds the top bar, checks the id and puts a StatusLayout into its loading state. loadData
 * then observes UserVm's LiveData and fills in the text, QR code and valid time, switching the
 * layout to content or error. Only a successful load adds the share icon, whose dialog can call
 * savePic. savePic snapshots the content view and writes it to the media store, going through
 * EasyPermissions first when storage permission is missing.
 */
package cn.welverex.lzm.user.ui

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.provider.MediaStore
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.CodeCreator
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.dialog.InviteShareDialog
import cn.welverex.lzm.user.ui.vm.UserVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * This path must match the string that lunch builds, or navigation will not reach this activity.
 */
@Route(path = "/user/VisitorInviteDetailsActivity")
class VisitorInviteDetailsActivity : BaseActivity() {
    /**
     * Assigned in setup before loadData runs, because setTitleBar uses it when a load succeeds.
     */
    private lateinit var topBar: QMUITopBarWrapper
    private lateinit var userVm: UserVm

    // Intent参数 - 邀请ID
    var invitationId = 0

    /**
     * The top bar is fully built before the id check, so a bad id still finishes the activity with
     * its views already inflated.
     */
    override fun setup() {
        setContentView(R.layout.user_activity_visitor_invite_details)
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)

        // 标题
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.user_invitation_record_details)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, on one line with an ellipsis at the end; for
        // example, a 1080px-wide screen allows at most 540px.
        titleView.maxWidth = getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)

        // 返回按钮
        val backButton = QMUIAlphaImageButton(this)
        // A 40dp square with 10dp padding on each side leaves a 20dp area for the back icon.
        val backParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(10)
        backButton.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // 右侧文字，默认隐藏
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        // Starts empty and hidden; it is handed to QMUITopBarWrapper, which setTitleBar later asks
        // to swap for the share image.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // Any exception from colouring the bar or status bar is printed and ignored, so setup
        // carries on.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topBar = QMUITopBarWrapper(backButton, titleView, rightText, titleBar)

        // A missing extra reads as 0 and counts as invalid. The early return means userVm is never
        // initialised and loadData never runs.
        invitationId = this.intent.getIntExtra(INVITATION_ID, 0)
        if (invitationId == 0) {
            finish()
            toast("数据出错，请稍后重试")
            return
        }
        // The ViewModel is scoped to this activity, so it is shared with anything else that asks
        // this provider for UserVm.
        userVm = ViewModelProviders.of(this)[UserVm::class.java]
        // 4: 加载中
        findViewById<StatusLayout>(R.id.slServices)
                .setContentViewResId(R.id.scrollView)
                .setLoadingViewResId(R.id.rlLoading)
                .setErrorViewResId(R.id.rlLoadFailure)
                .initWithState(StatusLayout.STATE_LOADING)
        // Runs after the StatusLayout is in its loading state, so the observer only has to switch
        // to content or error.
        loadData()
    }

    /**
     * Called on every Success emission, so the share icon appears only once details have loaded.
     */
    private fun setTitleBar() {
        //加载分享图片View
        topBar.replaceRightText2Image(this, R.drawable.ec_svg_share.toDrawable(this, R.color.c12), object : View.OnClickListener {
            override fun onClick(v: View?) {
                val activity: FragmentActivity = this@VisitorInviteDetailsActivity
                val tag = InviteShareDialog::class.java.simpleName
                // 先移除已存在的分享弹窗
                val oldDialog = activity.supportFragmentManager.findFragmentByTag(tag) as? InviteShareDialog
                if (oldDialog != null) {
                    val transaction = activity.supportFragmentManager.beginTransaction()
                    transaction.remove(oldDialog)
                    transaction.commitNowAllowingStateLoss()
                }
                val dialog = InviteShareDialog()
                // The dialog's save action goes through savePic, including its permission check.
                dialog.setOnSave {
                    savePic()
                }
                dialog.show(activity.supportFragmentManager, tag, invitationId)
            }
        })
    }

    /**
     * The observer is tied to this activity's lifecycle. States other than Success and Failure are
     * ignored, which leaves the loading view showing.
     */
    private fun loadData() {
        userVm.getInvitationDetails(invitationId).observe(this, Observer { res ->
            when (res.state) {
                ResourceState.Success -> {
                    // A virtualType of 1 picks the company wording; any other value, or null data,
                    // picks the apartment wording.
                    var infoFormat = if (res.data?.virtualType == 1) {
                        //公司走这里
                        R.string.user_invitation_record_company_details_info
                    } else {
                        //公寓走这里
                        R.string.user_invitation_record_apartment_details_info
                    }
                    // Format arguments in order: arrival date (epoch 0 when missing), company
                    // name, user name, inviter phone.
                    findViewById<TextView>(R.id.tvInfo).text = getString(infoFormat,
                            TimeUtil.formatDateYMD(res.data?.arriveTime ?: 0), res.data?.companyName, res.data?.userName, res.data?.invitorPhone)
                    findViewById<TextView>(R.id.tvAddr).text = res.data?.buildingName
                    // A null or empty qrcode shows the error image instead of generating a code.
                    if (res.data?.qrcode.isNullOrEmpty()) {

                        findViewById<ImageView>(R.id.ivQrCode).setImageResource(R.mipmap.user_qrcode_error)
                    } else {

                        // The QR bitmap is 400dp square, converted to pixels for this screen.
                        val bitmap = CodeCreator.createQRCode(res.data?.qrcode, this.dp2px(400), this.dp2px(400), null)
                        findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(bitmap)
                    }


                    //有效时间
                    findViewById<TextView>(R.id.tvValidTime).text = getString(R.string.user_invitation_record_details_valid_time, TimeUtil.formatDateYMD(res.data?.arriveTime
                            ?: 0))
                    setTitleBar()
                    // 1: 显示内容
                    findViewById<StatusLayout>(R.id.slServices).setState(StatusLayout.STATE_CONTENT)
                }
                // Failure swaps to the error view. The share icon is never added in this case.
                ResourceState.Failure -> {
                    // 3: 加载失败
                    findViewById<StatusLayout>(R.id.slServices).setState(StatusLayout.STATE_ERROR)
                }
                else -> {
                }
            }
        })
    }

    /**
     * Explain why the permission is being requested, then request for permission.
     */
    @AfterPermissionGranted(REQUEST_STORAGE_PERMISSION_CODE)
    override fun requestPermissions() {
        // Only WRITE_EXTERNAL_STORAGE is requested, with the same request code that the annotation
        // above listens for.
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Nothing happens when the permission is already held; the dialog is shown only when it is
        // missing.
        if (!hasPermission()) {
            // Request one permission
            EasyPermissions.requestPermissions(this, "保存邀请图片需要使用外部存储", REQUEST_STORAGE_PERMISSION_CODE, *perms)
        }

    }

    private fun hasPermission(): Boolean {
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return EasyPermissions.hasPermissions(this, *perms)
    }

    /**
     * The request code is not checked, so any grant reported here starts a save.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        savePic()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        toast("权限被拒绝，无法保存图片")
    }

    /**
     * The bitmap is captured before the permission check. When permission is missing, the method
     * returns and a later grant calls savePic again, which captures a new snapshot.
     */
    fun savePic() {
        val bitmap = viewToBitmap(findViewById<ConstraintLayout>(R.id.clContent))
        if (!hasPermission()) {
            requestPermissions()
            return
        }
        // Title and description are both the prefix plus the id; for example, id 57 gives
        // "访客邀请_57". A null result means the insert failed.
        val url = MediaStore.Images.Media.insertImage(contentResolver, bitmap, "访客邀请_" + invitationId, "访客邀请_" + invitationId)
        if (url == null) {
            toast("保存失败，请稍后重试")
            return
        }
        toast("保存成功")
    }

    private fun viewToBitmap(v: View): Bitmap {
        // The content view must already be laid out: Bitmap.createBitmap rejects a width or height
        // of zero. ARGB_4444 uses 2 bytes per pixel, so a 1080x1920 view takes about 4.1 MB.
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_4444)
        val c = Canvas(bitmap)
        v.draw(c)
        return bitmap
    }

    companion object {
        /**
         * The extra key shared by lunch, which writes it, and setup, which reads it.
         */
        private const val INVITATION_ID = "invitationId"
        private const val REQUEST_STORAGE_PERMISSION_CODE = 12001

        /**
         * Opens this screen through ARouter with the invitation id attached under INVITATION_ID.
         */
        fun lunch(activity: Activity, invitationId: Int) {
            ARouterUtil.getARouter().build("/user/VisitorInviteDetailsActivity")
                    .withInt(INVITATION_ID, invitationId)
                    .navigation(activity)
        }
    }
}
